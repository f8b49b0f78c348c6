/*
 * Turns an order JSON object into plain fields. Most values are kept as strings, PayMode and IsPay
 * codes become enum values, and each Merchandise entry becomes a SendOrderDetail. The fragment
 * reads the BuyTotal and PriceTotal strings and the detail list from this object.
 */
package tw.com.brivetro.ezbuy.cn.group.sendOrder.define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class SendOrderList {
	public String	orderID;
	public String   memberId;
	public String   groupID;
	public String   receiveMethodID;
	public String   remittanceAccount;		// 匯款銀行
	public PayType  payType;			// 付款方式
	public PayStatus  payStatus;			// 付款狀況

	public ArrayList<SendOrderDetail> arrayDetailData;		// 商品資料

	public String   name;
	public String   address;
	public String   startTime;				// 開始時間
	public String   endTime;				// 結束時間
	public String   totalAmount;			// 商品總量
	public String   totalPrice;				// 商品總額
	public String   storageCharge;			// 倉儲費



	public SendOrderList(JSONObject json) {
		// Created first, so the list is empty rather than null when Merchandise is missing or
		// empty.
		this.arrayDetailData = new ArrayList<SendOrderDetail>();

		this.orderID = Utility.getStringFromJSonObject(json, "OrderID");
		this.memberId = Utility.getStringFromJSonObject(json, "MemberID");
		this.groupID = Utility.getStringFromJSonObject(json, "ShoppingGroupID");
		this.receiveMethodID = Utility.getStringFromJSonObject(json, "ReceiveMethodID");
		this.remittanceAccount = Utility.getStringFromJSonObject(json, "RemittanceAccount");

		// A PayMode of 1 maps to payByFace and 2 to payByRemittance; any other value, such as 3,
		// leaves payType null.
		int payType_temp = Utility.getIntFromJSonObject(json, "PayMode");
		if (payType_temp == 1) {
			this.payType = PayType.payByFace;
		} else if (payType_temp == 2) {
			this.payType = PayType.payByRemittance;
		}

		// An IsPay of 0, 1 or 2 maps to unpaid, paid but not picked up, and paid and picked up;
		// any other value leaves payStatus null.
		int payStatue_temp = Utility.getIntFromJSonObject(json, "IsPay");
		if (payStatue_temp == 0) {
			this.payStatus = PayStatus.not_pay_and_not_take_product;
		} else if (payStatue_temp == 1) {
			this.payStatus = PayStatus.paid_and_not_take_product;
		} else if (payStatue_temp == 2) {
			this.payStatus = PayStatus.paid_and_took_product;
		}

		JSONArray jsonArrayDetailData = Utility.getJSonArrayFromJSonObject(json, "Merchandise");
		if (jsonArrayDetailData != null && jsonArrayDetailData.length() > 0) {
			for (int i = 0; i < jsonArrayDetailData.length(); i++) {
				try {
					// A malformed Merchandise entry is logged and skipped, and the rest are still
					// added.
					SendOrderDetail detailData = new SendOrderDetail(jsonArrayDetailData.getJSONObject(i));
					arrayDetailData.add(detailData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		this.name = Utility.getStringFromJSonObject(json, "Name");
		this.address = Utility.getStringFromJSonObject(json, "Address");
		this.startTime = Utility.getStringFromJSonObject(json, "StartTime");
		this.endTime = Utility.getStringFromJSonObject(json, "EndTime");
		// The totals stay as strings and are shown unchanged in the fragment's footer.
		this.totalAmount = Utility.getStringFromJSonObject(json, "BuyTotal");
		this.totalPrice = Utility.getStringFromJSonObject(json, "PriceTotal");
		this.storageCharge = Utility.getStringFromJSonObject(json, "StorageCosts");
	}

	public enum PayType {
		payByRemittance,
		payByFace,
	}

	public enum PayStatus {
		not_pay_and_not_take_product,
		paid_and_not_take_product,
		paid_and_took_product,
	}

	public enum TakeProductStatus {
		take_product_not_yet,
		took_product,
	}
}
