/*
 * Holds the display fields of one item read from a JSON object, each copied as a string through
 * Utility.getStringFromJSonObject under its server key, so price and totals stay text and are not
 * parsed into numbers here.
 */
package tw.com.brivetro.ezbuy.cn.group.desc.define;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class ItemDescData {
    public String imgFileName;
    public String imgUrl;
    public String name;
    public String price;
    public String unit;
    public String desc;
    public String totalPeople;
    public String totalAmount;

    /**
     * Keys match field names except three: Explain fills desc, BuyPeopleTotal fills totalPeople
     * and BuyTotal fills totalAmount.
     */
    public ItemDescData(JSONObject jsonObject) {
        this.imgFileName = Utility.getStringFromJSonObject(jsonObject, "FileName");
        this.imgUrl = Utility.getStringFromJSonObject(jsonObject, "ImageUrl");
        this.name = Utility.getStringFromJSonObject(jsonObject, "Name");
        this.price = Utility.getStringFromJSonObject(jsonObject, "Price");
        this.unit = Utility.getStringFromJSonObject(jsonObject, "Unit");
        this.desc = Utility.getStringFromJSonObject(jsonObject, "Explain");
        this.totalPeople = Utility.getStringFromJSonObject(jsonObject, "BuyPeopleTotal");
        this.totalAmount = Utility.getStringFromJSonObject(jsonObject, "BuyTotal");
    }
}
