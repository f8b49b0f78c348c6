/*
 * Parses one order summary record from JSON into plain fields: buyer count, total quantity and
 * total price as strings, a list of "LastPush" strings, and one OrderListData per "Merchandise"
 * entry. Each OrderListData in turn parses its own "Member" array into OrderDetailData, so a
 * single constructor call builds the whole tree. Any element that fails to read is printed and
 * skipped, so the lists can be shorter than the JSON arrays.
 */
package tw.com.brivetro.ezbuy.cn.group.orderInfo.define;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class OrderData implements Serializable {

    public String totalPeople;
    public String totalAmount;
    public String totalPrice;
    public ArrayList<String> lastPush;
    /**
     * Created empty when the field is declared, so it is non-null even when "Merchandise" is
     * missing or empty.
     */
    public ArrayList<OrderListData> arrayListData = new ArrayList<OrderListData>();

    public OrderData(JSONObject record) {

        totalPeople = Utility.getStringFromJSonObject(record, "BuyPeopleTotal");

        totalAmount = Utility.getStringFromJSonObject(record, "BuyTotal");

        totalPrice = Utility.getStringFromJSonObject(record, "PriceTotal");

        // Built before the array is read, so callers get an empty list rather than null when
        // "LastPush" is absent.
        lastPush = new ArrayList<String>();
        JSONArray jsonArrayLastPush = Utility.getJSonArrayFromJSonObject(record, "LastPush");

        if( jsonArrayLastPush != null && jsonArrayLastPush.length() > 0){
            for( int i = 0 ; i < jsonArrayLastPush.length() ; i++ ){

                try{
                    // A failing element is skipped rather than stored as a placeholder, so list
                    // positions may not match JSON array positions.
                    lastPush.add(jsonArrayLastPush.getString(i));
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }

        JSONArray jsonArrayListData = Utility.getJSonArrayFromJSonObject(record, "Merchandise");

        if( jsonArrayListData != null && jsonArrayListData.length() > 0 ){
            for( int i = 0; i < jsonArrayListData.length() ; i++ ){

                try{
                    // Each merchandise entry parses its own nested "Member" array inside the
                    // OrderListData constructor.
                    OrderListData itemData = new OrderListData(jsonArrayListData.getJSONObject(i));
                    arrayListData.add(itemData);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }
}
