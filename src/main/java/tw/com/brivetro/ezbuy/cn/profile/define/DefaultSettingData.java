/*
 * Turns one JSON settings object into public fields, all filled in the constructor. Type chooses
 * between a daily and a weekly closing time. Time strings that are empty or the literal "null"
 * fall back to EzBuyConstants.DEFAULT_TIME. ReceiveMode elements become TakeProductType entries,
 * PayMode maps to PayType, and Explain is normalised to an empty string.
 */
package tw.com.brivetro.ezbuy.cn.profile.define;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class DefaultSettingData
{
	/**
	 * One pickup option built from a single ReceiveMode element.
	 */
	public class TakeProductType
	{
		public String startTime;
		public String endTime;
		public String address;
	}
	
	public enum FinishGroupTimeType
	{
		everyDay,
		everyWeek,
	}

	public enum PayType
	{
		payByFace,
		payByRemittance,
		payByAll,
		payNone,
	}
	
	public FinishGroupTimeType finishGroupTimeType;
	// FinishGroupTimeType.everyDay
	public String everyDayTime;

	// FinishGroupTimeType.everyWeek
	public int everyWeekDay;
	public String everyWeekTime;

	public ArrayList<TakeProductType> arrayTakeProductType;
	
	public PayType payType;
	public String groupDesc;
	public String serviceCharge;
	public String storageCharge;

	public DefaultSettingData(JSONObject json)
	{
		// "1" maps to everyDay and "2" to everyWeek; any other value also falls back to everyDay.
		String type = Utility.getStringFromJSonObject(json, "Type");
		if (type.equals("1"))
		{
			finishGroupTimeType = FinishGroupTimeType.everyDay;
		}
		else if (type.equals("2"))
		{
			finishGroupTimeType = FinishGroupTimeType.everyWeek;
		}
		else
		{
			finishGroupTimeType = FinishGroupTimeType.everyDay;
		}

		// Both the daily and the weekly times are parsed whatever the type, so switching modes
		// later finds both filled.
		everyDayTime = Utility.getStringFromJSonObject(json, "EndTime");
		if (TextUtils.isEmpty(everyDayTime) || everyDayTime.equals("null"))
		{
			everyDayTime = EzBuyConstants.DEFAULT_TIME;
		}
		
		// Stored as the integer received; no range is checked here.
		everyWeekDay = Utility.getIntFromJSonObject(json, "EndWeekDate");

		everyWeekTime = Utility.getStringFromJSonObject(json, "EndWeekTime");
		if (TextUtils.isEmpty(everyWeekTime) || everyWeekTime.equals("null"))
		{
			everyWeekTime = EzBuyConstants.DEFAULT_TIME;
		}

		// The list is always created, so it is empty rather than null when ReceiveMode is missing
		// or empty.
		arrayTakeProductType = new ArrayList<TakeProductType>();
		JSONArray jsonArrayTakeProductType = Utility.getJSonArrayFromJSonObject(json, "ReceiveMode");		
		if (jsonArrayTakeProductType != null && jsonArrayTakeProductType.length() > 0)
		{
			for (int i=0; i<jsonArrayTakeProductType.length(); i++)
			{
				try
				{
					JSONObject jsonTakeProductType = jsonArrayTakeProductType.getJSONObject(i);
					TakeProductType takeProductType = new TakeProductType();
					takeProductType.startTime = Utility.getStringFromJSonObject(jsonTakeProductType, "StartTime");
					takeProductType.endTime = Utility.getStringFromJSonObject(jsonTakeProductType, "EndTime");
					takeProductType.address = Utility.getStringFromJSonObject(jsonTakeProductType, "Address");
					arrayTakeProductType.add(takeProductType);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		// PayMode maps 0 to payNone, 1 to payByFace, 2 to payByRemittance and 3 to payByAll.
		int payTypeTemp = Utility.getIntFromJSonObject(json, "PayMode");
		if (payTypeTemp == 0)
		{
			payType = PayType.payNone;
		}
		else if (payTypeTemp == 1)
		{
			payType = PayType.payByFace;
		}
		else if (payTypeTemp == 2)
		{
			payType = PayType.payByRemittance;
		}
		else if (payTypeTemp == 3)
		{
			payType = PayType.payByAll;
		}
		
		// An empty or "null" description becomes an empty string rather than a default value.
		groupDesc = Utility.getStringFromJSonObject(json, "Explain");
		if (TextUtils.isEmpty(groupDesc) || groupDesc.equals("null"))
		{
			groupDesc = "";
		}

		// The charges are kept as the raw strings returned, without the "null" check used above.
		serviceCharge = Utility.getStringFromJSonObject(json, "ServiceCosts");
		storageCharge = Utility.getStringFromJSonObject(json, "StorageCosts");
	}
}
