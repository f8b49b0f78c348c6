/*
 * Parses one merchandise entry into string fields and a list of OrderDetailData, one per element
 * of its "Member" array. Elements that fail to read are printed and skipped. The list keeps the
 * JSON order, and CustomLeadingOrderInfoParentView builds its child rows from it in that same
 * order.
 */
package tw.com.brivetro.ezbuy.cn.group.orderInfo.define;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class OrderListData implements Serializable {

    /**
     * Created empty when the field is declared, so it stays non-null when "Member" is missing or
     * empty.
     */
    public ArrayList<OrderDetailData> arrayDetailData = new ArrayList<OrderDetailData>();
    public String itemId;
    public String itemName;
    public String itemPrice;
    public String itemUnit;
    public String itemAmount;
    public String ownerId;
    public String addAmount; // 新增數量

    public OrderListData(JSONObject record){

        itemId = Utility.getStringFromJSonObject(record, "MerchandiseID");

        itemName = Utility.getStringFromJSonObject(record, "MerchandiseName");

        itemPrice = Utility.getStringFromJSonObject(record, "MerchandisePrice");

        itemUnit = Utility.getStringFromJSonObject(record, "MerchandiseUnit");

        itemAmount = Utility.getStringFromJSonObject(record, "MerchandiseQuantity");

        // This ID belongs to the merchandise entry itself, not to the members listed under
        // "Member".
        ownerId = Utility.getStringFromJSonObject(record, "MemberID");

        addAmount = Utility.getStringFromJSonObject(record, "AppendQuantity");

        JSONArray jsonArrayDetailData = Utility.getJSonArrayFromJSonObject(record, "Member");

        // The length check lets a missing or empty array leave arrayDetailData empty without
        // throwing.
        if( jsonArrayDetailData != null && jsonArrayDetailData.length() > 0 ){
            for( int i = 0; i < jsonArrayDetailData.length() ; i++ ){

                try{
                    // A failing element is skipped, so later details shift down one index relative
                    // to the JSON array.
                    OrderDetailData detailData = new OrderDetailData(jsonArrayDetailData.getJSONObject(i));
                    arrayDetailData.add(detailData);
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }
        }

    }

}
