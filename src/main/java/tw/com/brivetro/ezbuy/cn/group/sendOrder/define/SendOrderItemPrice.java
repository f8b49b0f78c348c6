/*
 * Holds one quantity-level price, read as a double Price and an int Level from a JSON object.
 */
package tw.com.brivetro.ezbuy.cn.group.sendOrder.define;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class SendOrderItemPrice {
	public double	price;	// 價格
	public int	level;	// 等級

	public SendOrderItemPrice(JSONObject json) {
		this.price = Utility.getDoubleFromJSonObject(json, "Price");
		this.level = Utility.getIntFromJSonObject(json, "Level");
	}

}
