/*
 * Holds one pushed message's id, title and body, each read as a string from the PushID, Title and
 * Contents keys of a single JSON object.
 */
package tw.com.brivetro.ezbuy.cn.message.define;

import java.io.Serializable;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class MessageDetailData implements Serializable {
	public String pushId;
	public String title;
	public String content;
	
	public MessageDetailData(JSONObject jsonObject) {
		pushId = Utility.getStringFromJSonObject(jsonObject, "PushID");	// 推播Id
		title = Utility.getStringFromJSonObject(jsonObject, "Title"); // 推播標題
		content = Utility.getStringFromJSonObject(jsonObject, "Contents"); // 推播內容
	}
}
