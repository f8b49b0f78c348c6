/*
 * Holds one receiver of a message, its member id and phone number, copied as strings from the
 * MemberID and PhoneNumber keys of one JSON object.
 */
package tw.com.brivetro.ezbuy.cn.message.define;

import java.io.Serializable;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class MessageReceiverListData implements Serializable {
	public String memberId;
	public String phone;
	
	public MessageReceiverListData(JSONObject jsonObject) {
		memberId = Utility.getStringFromJSonObject(jsonObject, "MemberID");	// 會員Id
		phone = Utility.getStringFromJSonObject(jsonObject, "PhoneNumber"); // 電話號碼
	}
}
