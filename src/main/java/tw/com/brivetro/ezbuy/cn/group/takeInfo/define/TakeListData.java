/*
 * Models one row of the pick-up list, chosen by type. A SECTION row holds the receive-method id,
 * time window and address; a PARENT row holds one member's order. For a PARENT row the constructor
 * turns numeric codes into the PayType, PayStatus and TakeProductStatus enums and builds a CHILD
 * TakeDetailData for each entry of the Merchandise array.
 */
package tw.com.brivetro.ezbuy.cn.group.takeInfo.define;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class TakeListData implements Serializable {

    public static final int SECTION = 0;

    public static final int PARENT = 1;

    public enum PayType {
        payByFace,
        payByRemittance
    }

    public enum PayStatus {
        payNotyet,
        paid
    }

    public enum TakeProductStatus {
        takeProductNotYet,
        tookProduct
    }

    /**
     * Decides which field group is filled. The other group keeps its defaults: null for strings
     * and enums, 0 for storageCharge, and an empty arrayDetailData.
     */
    public int itemType = SECTION;

    public String receiveMethodID;

    public String startTime;

    public String endTime;

    public String address;

    public String orderId;

    public String memberID;

    public String phoneNumber;

    public PayType payType;

    public PayStatus payStatus;

    public TakeProductStatus takeProductStatus;

    public int storageCharge;

    public String remittanceAccount;

    public String totalAmount;

    public String totalPrice;

    public ArrayList<TakeDetailData> arrayDetailData = new ArrayList<>();

    public TakeListData(int type, JSONObject json){

        this.itemType = type;

        if(type == SECTION){

            this.receiveMethodID = Utility.getStringFromJSonObject(json, "ReceiveMethodID");

            this.startTime = Utility.getStringFromJSonObject(json, "StartTime");

            this.endTime = Utility.getStringFromJSonObject(json, "EndTime");

            this.address = Utility.getStringFromJSonObject(json, "Address");

        } else if (type == PARENT){

            this.orderId = Utility.getStringFromJSonObject(json, "OrderID");

            this.memberID = Utility.getStringFromJSonObject(json, "MemberID");

            this.phoneNumber = Utility.getStringFromJSonObject(json, "PhoneNumber");

            // PayMode 1 maps to payByFace and 2 maps to payByRemittance. Any other value leaves
            // payType null.
            int payType_temp = Utility.getIntFromJSonObject(json, "PayMode");

            if (payType_temp == 1) {
                this.payType = PayType.payByFace;
            } else if (payType_temp == 2) {
                this.payType = PayType.payByRemittance;
            }

            int payStatue_temp = Utility.getIntFromJSonObject(json, "IsPay");

            // IsPay packs two states into one code: 0 means unpaid and not taken, 1 means paid but
            // not taken, and 2 means paid and taken. Any other code leaves both enums null, so
            // readers must handle null.
            if (payStatue_temp == 0) {
                this.payStatus = PayStatus.payNotyet;
                this.takeProductStatus = TakeProductStatus.takeProductNotYet;
            } else if (payStatue_temp == 1) {
                this.payStatus = PayStatus.paid;
                this.takeProductStatus = TakeProductStatus.takeProductNotYet;
            } else if (payStatue_temp == 2) {
                this.payStatus = PayStatus.paid;
                this.takeProductStatus = TakeProductStatus.tookProduct;
            }

            this.storageCharge = Utility.getIntFromJSonObject(json, "StorageCosts");

            this.remittanceAccount = Utility.getStringFromJSonObject(json, "RemittanceAccount");

            this.totalAmount = Utility.getStringFromJSonObject(json, "BuyTotal");

            this.totalPrice = Utility.getStringFromJSonObject(json, "PriceTotal");

            JSONArray jsonArrayDetailData = Utility.getJSonArrayFromJSonObject(json, "Merchandise");

            // Only PARENT rows fill arrayDetailData. Entries that cannot be read as objects are
            // logged and skipped.
            if(jsonArrayDetailData != null && jsonArrayDetailData.length() > 0){
                for (int i = 0; i < jsonArrayDetailData.length(); i++){
                    try {
                        TakeDetailData detailData = new TakeDetailData(TakeDetailData.CHILD, jsonArrayDetailData.getJSONObject(i));
                        arrayDetailData.add(detailData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
