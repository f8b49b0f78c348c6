/*
 * Holds one ordered item parsed from a JSON object: its id, name, price, unit and quantity kept as
 * strings, plus a list of quantity-level prices built from the QuantityLevel array.
 */
package tw.com.brivetro.ezbuy.cn.group.sendOrder.define;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class SendOrderDetail {
	public String	itemId;
	public String	itemName;
	public String	itemPrice;
	public String	itemUnit;
	public String	itemAmount;

	public ArrayList<SendOrderItemPrice>	arrayItemPrice;

	public SendOrderDetail(JSONObject json) {
		// Created first, so the list is empty rather than null when QuantityLevel is missing or
		// empty.
		this.arrayItemPrice = new ArrayList<>();

		this.itemId = Utility.getStringFromJSonObject(json, "MerchandiseID");
		this.itemName = Utility.getStringFromJSonObject(json, "MerchandiseName");
		this.itemPrice = Utility.getStringFromJSonObject(json, "MerchandisePrice");
		this.itemUnit = Utility.getStringFromJSonObject(json, "MerchandiseUnit");
		this.itemAmount = Utility.getStringFromJSonObject(json, "MerchandiseQuantity");

		JSONArray jsonArrayItemPriceData = Utility.getJSonArrayFromJSonObject(json, "QuantityLevel");
		if (jsonArrayItemPriceData != null && jsonArrayItemPriceData.length() > 0) {
			for (int i = 0; i < jsonArrayItemPriceData.length(); i++) {
				try {
					// An entry that is not a JSON object is logged and skipped, and the remaining
					// entries are still added.
					SendOrderItemPrice itemPriceData = new SendOrderItemPrice(jsonArrayItemPriceData.getJSONObject(i));
					arrayItemPrice.add(itemPriceData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
