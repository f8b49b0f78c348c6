/*
 * Holds one member's order line for a merchandise item: member ID, phone number, price and
 * quantity, each read as a string from a single JSON record.
 */
package tw.com.brivetro.ezbuy.cn.group.orderInfo.define;

import java.io.Serializable;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class OrderDetailData implements Serializable {

    public String memberId;
    public String memberPhone;
    public String orderPrice;
    public String orderAmount;

    public OrderDetailData(JSONObject record){

        memberId = Utility.getStringFromJSonObject(record, "MemberID");

        memberPhone = Utility.getStringFromJSonObject(record, "PhoneNumber");

        orderPrice = Utility.getStringFromJSonObject(record, "OrderPrice");

        // The parent row view overwrites this value with the edited amount when it collects its
        // rows.
        orderAmount = Utility.getStringFromJSonObject(record, "OrderQuantity");
    }
}
