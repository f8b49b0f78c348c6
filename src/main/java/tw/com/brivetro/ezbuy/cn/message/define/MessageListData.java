/*
 * Turns one message-list JSON object into typed fields: the numeric Type, Status and Source codes
 * become enums, and the string keys are copied as read. The message type the caller passes is
 * stored alongside, unchanged.
 */
package tw.com.brivetro.ezbuy.cn.message.define;

import java.io.Serializable;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class MessageListData implements Serializable {
	/**
	 * The constructor's switch maps server Type codes 1 to 12 onto these constants by explicit
	 * case, not by ordinal.
	 */
	public enum MessageType {
		normalMessagePersonal,
		normalMessageGroup,
		bulletinBoard,
		createGroupMessage,
		successGroupMessage,
		failGroupMessage,
		deleteGroupMessage,
		takeProductMessage,
		privateMessage,
		orderMessage,
		friendInvited,
		friendAgree;
	}
	
	public enum SourceType {
		frontend,
		backend
	}
	
	public enum ReadStatus {
		noneStatus,
		unread,
		read;
	}
	
	public String pushId;
	public String title;
	public MessageType type;
	public String phoneNumber;
	public ReadStatus readStatus;
	public SourceType source;
	public String date;
	
	/**
	 * The list type the caller loaded this item under, kept apart from the server's own Type
	 * field.
	 */
	public int inputMessageType;
	
	public MessageListData(int messageType, JSONObject jsonObject) {
		inputMessageType = messageType;
		
		pushId = Utility.getStringFromJSonObject(jsonObject, "PushID"); // 推播Id
		title = Utility.getStringFromJSonObject(jsonObject, "Title"); // 推播標題
		int typeTemp = Utility.getIntFromJSonObject(jsonObject, "Type"); // 訊息類別
		// A Type outside 1 to 12 matches no case and leaves type null.
		switch(typeTemp) {
			case 1:
				type = MessageType.normalMessagePersonal;
				break;
			case 2:
				type = MessageType.normalMessageGroup;
				break;
			case 3:
				type = MessageType.bulletinBoard;
				break;
			case 4:
				type = MessageType.createGroupMessage;
				break;
			case 5:
				type = MessageType.successGroupMessage;
				break;
			case 6:
				type = MessageType.failGroupMessage;
				break;
			case 7:
				type = MessageType.deleteGroupMessage;
				break;
			case 8:
				type = MessageType.takeProductMessage;
				break;
			case 9:
				type = MessageType.privateMessage;
				break;
			case 10:
				type = MessageType.orderMessage;
				break;
			case 11:
				type = MessageType.friendInvited;
				break;
			case 12:
				type = MessageType.friendAgree;
				break;
		}
		phoneNumber = Utility.getStringFromJSonObject(jsonObject, "PhoneNumber"); // 電話號碼
		int readStatusTemp = Utility.getIntFromJSonObject(jsonObject, "Status"); // 狀態
		// 0 maps to noneStatus, 1 to unread, and any other value, such as 2 or -1, to read.
		if(readStatusTemp == 0) {
			readStatus = ReadStatus.noneStatus;
		}
		else if(readStatusTemp == 1) {
			readStatus = ReadStatus.unread;
		}
		else {
			readStatus = ReadStatus.read;
		}
		int sourceType = Utility.getIntFromJSonObject(jsonObject, "Source"); // 來源
		// Only 1 means frontend; 0, 2 or any other value falls to backend.
		if(sourceType == 1) {
			source = SourceType.frontend;
		}
		else {
			source = SourceType.backend;
		}
		date = Utility.getStringFromJSonObject(jsonObject, "PushDate"); // 日期
	}
}
