/*
 * Loads the member's default group settings from the gateway, fills an editable form with them,
 * and posts the edited form back as one JSON string. onCreate builds the weekday list and starts
 * GetDefaultSeetingTask. On success that task caches the raw result in shared preferences and,
 * when asked, turns it into a DefaultSettingData that showUI spreads across the views. The form
 * holds the closing schedule (daily or weekly with a time), up to five pickup entries, payment
 * options, a description and two charges. The send button runs startChangeDefaultSeetingTask,
 * which reads every view into JSON; on success the settings are fetched again without redrawing.
 * mArrayTakeProductTypeView is shared by the add, delete, count, fill and send paths, and each
 * entry view's tag is its index in that list.
 */
package tw.com.brivetro.ezbuy.cn.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.profile.define.DefaultSettingData;
import tw.com.brivetro.ezbuy.cn.profile.view.CustomTimePickerView;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.view.CustomTakeProductTypeEditView;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class GroupDefaultSettingActivity extends BaseActivity {

	/**
	 * Only one fetch and one save are tracked at a time: starting either cancels the previous one
	 * of its kind, and onDestroy cancels both.
	 */
	private GetDefaultSeetingTask mGetDefaultSeetingTask;
	private ChangeDefaultSeetingTask mChangeDefaultSeetingTask;
	
	/**
	 * The daily and weekly images behave as a radio pair through their selected state; send reads
	 * which one is selected to pick the schedule type.
	 */
	private ImageView mIvRbEveryDay;
	private ImageView mIvRbEveryWeek;
	
	/**
	 * The two payment images toggle independently, and the pair of selected states is mapped to a
	 * single PayMode code on send.
	 */
	private ImageView mIvPayTypeFace;
	private ImageView mIvPayTypeRemit;
	
	private CustomTimePickerView mViewDayTime;
	private CustomTimePickerView mViewWeekTime;
	
	private AlertDialog.Builder mDialogWeekList;
	private String[] mArrayWeekList;
	/**
	 * Zero-based index into mArrayWeekList; the day number exchanged with the gateway is this
	 * index plus one.
	 */
	private int mCurrentWeekPosition = 0;
	private TextView mTvWeekDay;
	
	private LinearLayout mLlWeekDay;
	private LinearLayout mLlContainerTakeProductType;
	private LinearLayout mLlAddTakeProductType;
	
	private CustomTakeProductTypeEditView mViewTakeProductType1;
	/**
	 * Index-stable list of pickup-entry views: a deleted entry leaves a null in its slot instead
	 * of being removed, so the tags of later views still match their positions. Null slots are
	 * skipped when counting and sending.
	 */
	private ArrayList<CustomTakeProductTypeEditView> mArrayTakeProductTypeView = new ArrayList<CustomTakeProductTypeEditView>();
	
	private EditText mEtGroupDesc;
	private EditText mEtServiceCharge;
	private EditText mEtStorageCharge;
	
	@Override
	protected int setContentView() {
		return R.layout.activity_group_default_setting;
	}

	@Override
	protected void getExtras() {
		
	}

	@Override
	protected void findViews() {
		mIvRbEveryDay = (ImageView) findViewById(R.id.iv_rb_every_day);
		// Daily is the starting choice until fetched data says otherwise.
		mIvRbEveryDay.setSelected(true);
		mIvRbEveryDay.setOnClickListener(mOnClickListener);
		mIvRbEveryWeek = (ImageView) findViewById(R.id.iv_rb_every_week);
		mIvRbEveryWeek.setOnClickListener(mOnClickListener);
		
		mIvPayTypeFace = (ImageView) findViewById(R.id.iv_pay_type_face);
		mIvPayTypeFace.setOnClickListener(mOnClickListener);
		mIvPayTypeRemit = (ImageView) findViewById(R.id.iv_pay_type_remit);
		mIvPayTypeRemit.setOnClickListener(mOnClickListener);
		
		mViewDayTime = (CustomTimePickerView) findViewById(R.id.view_day_time);
		mViewWeekTime = (CustomTimePickerView) findViewById(R.id.view_week_time);
		
		mTvWeekDay = (TextView) findViewById(R.id.tv_week_day);
		mLlWeekDay = (LinearLayout) findViewById(R.id.ll_week_day);
		mLlWeekDay.setOnClickListener(mOnClickListener);
		
		// The first pickup entry comes from the layout, has no delete button and always takes slot
		// 0, which is where showUI writes the first fetched entry.
		mViewTakeProductType1 = (CustomTakeProductTypeEditView) findViewById(R.id.view_take_product1);
		mViewTakeProductType1.showBtnDelete(false);
		if (mArrayTakeProductTypeView == null) {
			mArrayTakeProductTypeView = new ArrayList<CustomTakeProductTypeEditView>();
		}
		mViewTakeProductType1.setTag(mArrayTakeProductTypeView.size());
		mArrayTakeProductTypeView.add(mViewTakeProductType1);
		
		mLlContainerTakeProductType = (LinearLayout) findViewById(R.id.ll_container_take_product_type);
		mLlAddTakeProductType = (LinearLayout) findViewById(R.id.ll_add_take_product_type);
		mLlAddTakeProductType.setOnClickListener(mOnClickListener);
		
		mEtGroupDesc = (EditText) findViewById(R.id.et_group_desc);
		mEtServiceCharge = (EditText) findViewById(R.id.et_service_charge);
		mEtStorageCharge = (EditText) findViewById(R.id.et_storage_charge);
		
		findViewById(R.id.btn_send).setOnClickListener(mOnClickListener);
	}

	@Override
	protected boolean isBottomBar() {
		return false;
	}
	
	@Override
	protected boolean isNotifyWhenPressBottomBar() {
		return false;
	}

	@Override
	protected boolean isNotifyExist() {
		return false;
	}

	@Override
	protected Activity thisActivity() {
		return GroupDefaultSettingActivity.this;
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The week list must be loaded before the fetch starts, because showUI calls setWeekData,
		// which indexes mArrayWeekList.
		setWeekDialog();
		// The first fetch shows a progress dialog and redraws the form with the result.
		startGetDefaultSeetingTask(true, true);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any request still in flight when the screen is torn down.
		if (mGetDefaultSeetingTask != null) {
			mGetDefaultSeetingTask.cancel(true);
		}
		if (mChangeDefaultSeetingTask != null) {
			mChangeDefaultSeetingTask.cancel(true);
		}
		super.onDestroy();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Any click first hides the soft keyboard, whichever field was being edited.
			UiUtility.hideKeyboard(GroupDefaultSettingActivity.this);
			switch (v.getId()) {
			case R.id.iv_rb_every_day:
				mIvRbEveryWeek.setSelected(false);
				mIvRbEveryDay.setSelected(true);
				break;
			case R.id.iv_rb_every_week:
				mIvRbEveryWeek.setSelected(true);
				mIvRbEveryDay.setSelected(false);
				break;
			case R.id.iv_pay_type_face:
				mIvPayTypeFace.setSelected(!mIvPayTypeFace.isSelected());
				break;
			case R.id.iv_pay_type_remit:
				mIvPayTypeRemit.setSelected(!mIvPayTypeRemit.isSelected());
				break;
			case R.id.ll_week_day:
				// If no builder exists, one is built instead, which also resets the shown day to
				// the first entry; the list then opens on the next tap.
				if (mDialogWeekList != null) {
					mDialogWeekList.show();
				} else {
					setWeekDialog();
				}
				break;
			case R.id.ll_add_take_product_type:
				// The count check runs after the add so the add row hides as soon as the fifth
				// live entry exists.
				addCustomTakeProductTypeView();
				checkCustomTakeProductTypeCount();
				break;
			case R.id.btn_send:
				startChangeDefaultSeetingTask();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A null argument leaves the form untouched. An unknown schedule type keeps the current radio
	 * state, while an unknown pay type clears both payment options.
	 */
	private void showUI(DefaultSettingData data) {
		if (data != null) {
			if (data.finishGroupTimeType == DefaultSettingData.FinishGroupTimeType.everyDay) {
				mIvRbEveryDay.setSelected(true);
				mIvRbEveryWeek.setSelected(false);
			} else if (data.finishGroupTimeType == DefaultSettingData.FinishGroupTimeType.everyWeek) {
				mIvRbEveryDay.setSelected(false);
				mIvRbEveryWeek.setSelected(true);
			}
			
			mViewDayTime.setTime(data.everyDayTime);
			
			int weekDay = data.everyWeekDay;
			setWeekData(weekDay);
			mViewWeekTime.setTime(data.everyWeekTime);
			
			ArrayList<DefaultSettingData.TakeProductType> arrayTakeProductType = data.arrayTakeProductType;
			// Entry 0 is written into the view already in slot 0; each later entry gets a new view
			// appended. With three fetched entries, slot 0 is filled and views are added at
			// indexes 1 and 2.
			if (arrayTakeProductType != null && arrayTakeProductType.size() > 0) {
				for (int i = 0; i < arrayTakeProductType.size(); i++) {
					// 第一個已經預先存在
					if (i == 0) {
						CustomTakeProductTypeEditView view = mArrayTakeProductTypeView.get(i);
						view.setStartTime(arrayTakeProductType.get(i).startTime);
						view.setEndTime(arrayTakeProductType.get(i).endTime);
						view.setAddress(arrayTakeProductType.get(i).address);
					} else {
						addCustomTakeProductTypeView(
								arrayTakeProductType.get(i).startTime, 
								arrayTakeProductType.get(i).endTime, 
								arrayTakeProductType.get(i).address);
					}
				}
			}
			// Refreshes the add row's visibility after fetched entries may have raised the count.
			checkCustomTakeProductTypeCount();
			
			if (data.payType == DefaultSettingData.PayType.payByAll) {
				mIvPayTypeFace.setSelected(true);
				mIvPayTypeRemit.setSelected(true);
			} else if (data.payType == DefaultSettingData.PayType.payByFace) {
				mIvPayTypeFace.setSelected(true);
				mIvPayTypeRemit.setSelected(false);
			} else if (data.payType == DefaultSettingData.PayType.payByRemittance) {
				mIvPayTypeFace.setSelected(false);
				mIvPayTypeRemit.setSelected(true);
			} else if (data.payType == DefaultSettingData.PayType.payNone) {
				mIvPayTypeFace.setSelected(false);
				mIvPayTypeRemit.setSelected(false);
			} else {
				mIvPayTypeFace.setSelected(false);
				mIvPayTypeRemit.setSelected(false);
			}
			
			mEtGroupDesc.setText(data.groupDesc);
			mEtServiceCharge.setText(data.serviceCharge);
			mEtStorageCharge.setText(data.storageCharge);
		}
	}
	
	
	
	private View.OnClickListener mBtnDeleteOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The delete button's tag is its view's index in the list. The slot is set to null,
			// not removed, so later indexes do not shift: deleting tag 1 from [v0, v1, v2] leaves
			// [v0, null, v2] and v2 still answers to tag 2.
			int tag = (Integer) view.getTag();
			CustomTakeProductTypeEditView customView = mArrayTakeProductTypeView.get(tag);
			mLlContainerTakeProductType.removeView(customView);
			customView = null;
			mArrayTakeProductTypeView.set(tag, customView);
			
			// 檢查現在的數量
			checkCustomTakeProductTypeCount();
		}
	};
	
	private void addCustomTakeProductTypeView() {
		// A blank entry has null start time, end time and address.
		addCustomTakeProductTypeView(null, null, null);
	}
	
	private void addCustomTakeProductTypeView(String startTime, String endTime, String address) {
		CustomTakeProductTypeEditView customView = new CustomTakeProductTypeEditView(GroupDefaultSettingActivity.this);
		customView.setStartTime(startTime);
		customView.setEndTime(endTime);
		customView.setAddress(address);
		customView.setBtnDeleteOnClickListener(mBtnDeleteOnClickListener);
		// Both tags take the current size, which is the index this view gets from the add at the
		// end of the method.
		customView.setBtnDeleteTag(mArrayTakeProductTypeView.size());
		customView.setTag(mArrayTakeProductTypeView.size());
		mLlContainerTakeProductType.addView(customView);
		
		mArrayTakeProductTypeView.add(customView);
	}
	
	/**
	 * Counts only non-null slots, so deleted entries free room again. Five or more live entries
	 * hide the add row, fewer show it; with [v0, null, v2] the count is 2.
	 */
	private void checkCustomTakeProductTypeCount() {
		int arraySize = 0;
		if (mArrayTakeProductTypeView != null && mArrayTakeProductTypeView.size() > 0) {
			for (int i = 0; i < mArrayTakeProductTypeView.size(); i++) {
				if (mArrayTakeProductTypeView.get(i) != null) {
					arraySize++;
				}
			}
		}
		if (arraySize >= 5) {
			mLlAddTakeProductType.setVisibility(View.GONE);
		} else {
			mLlAddTakeProductType.setVisibility(View.VISIBLE);
		}
	}
	
	private void setWeekDialog() {
		// Loads the weekday names and shows the first one, so the weekday label has text before
		// any data arrives.
		mArrayWeekList = getResources().getStringArray(R.array.week_list);
		mCurrentWeekPosition = 0;
		setWeekDataUI(mTvWeekDay);
		
		mDialogWeekList = new AlertDialog.Builder(this);
		mDialogWeekList.setItems(mArrayWeekList, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// The dialog gives a zero-based position, stored directly as the current index.
				mCurrentWeekPosition = position;
				setWeekDataUI(mTvWeekDay);
			}
		});
	}
	
	private void setWeekData(int day) {
		// Turns the gateway's one-based day into an index: 3 becomes 2, and 0 or below falls back
		// to index 0.
		mCurrentWeekPosition = day - 1;
		if (mCurrentWeekPosition < 0) {
			mCurrentWeekPosition = 0;
		}
		setWeekDataUI(mTvWeekDay);
	}
	
	private void setWeekDataUI(TextView tv) {
		String week = mArrayWeekList[mCurrentWeekPosition];
		tv.setText(week);
	}
	
	private void startGetDefaultSeetingTask(boolean isNeedDialog, boolean isNeedToUpdateUI) {
		if (mGetDefaultSeetingTask != null) {
			mGetDefaultSeetingTask.cancel(true);
		}
		mGetDefaultSeetingTask = new GetDefaultSeetingTask(this, isNeedDialog, isNeedToUpdateUI);
		mGetDefaultSeetingTask.execute();
	}
	
	private void startChangeDefaultSeetingTask() {
		// Only the fields of the chosen schedule are filled; the other schedule fields go out as
		// empty strings.
		JSONObject data = new JSONObject();
		
		String finishGroupTimeType = "";
		String everyDayTime = "";
		String everyWeekDay = "";
		String everyWeekTime = "";
		
		// Daily sends type "1" with EndTime. Weekly sends type "2" with EndWeekDate as index plus
		// one (index 0 gives "1") and EndWeekTime.
		if (mIvRbEveryDay.isSelected()) {
			finishGroupTimeType = "1";
			everyDayTime = mViewDayTime.getTime();
		} else if (mIvRbEveryWeek.isSelected()) {
			finishGroupTimeType = "2";
			everyWeekDay = String.valueOf(mCurrentWeekPosition + 1);
			everyWeekTime = mViewWeekTime.getTime();
		}
		
		JSONArray jsonArrayTakeProductType = new JSONArray();
		// Walks the slots in order and skips deleted nulls, so ReceiveMode lists the live entries
		// in the order they were created.
		if (mArrayTakeProductTypeView != null && mArrayTakeProductTypeView.size() > 0) {
			for (CustomTakeProductTypeEditView view : mArrayTakeProductTypeView) {
				if (view != null) {
					JSONObject json = new JSONObject();
					json = Utility.putObjectToJSONObject(json, "StartTime", view.getStartTime());
					json = Utility.putObjectToJSONObject(json, "EndTime", view.getEndTime());
					json = Utility.putObjectToJSONObject(json, "Address", view.getAddress());
					
					jsonArrayTakeProductType.put(json);
				}
			}
		}
		
		String payType = "";
		// Both selected gives "3", face only "1", remittance only "2", neither "0"; the four cases
		// cover every combination, so payType is never left empty.
		if (mIvPayTypeFace.isSelected() && mIvPayTypeRemit.isSelected()) {
			payType = "3";
		} else if (mIvPayTypeFace.isSelected() && !mIvPayTypeRemit.isSelected()) {
			payType = "1";
		} else if (!mIvPayTypeFace.isSelected() && mIvPayTypeRemit.isSelected()) {
			payType = "2";
		} else if (!mIvPayTypeFace.isSelected() && !mIvPayTypeRemit.isSelected()) {
			payType = "0";
		}
		
		String groupDesc = mEtGroupDesc.getText().toString();
		String serviceCharge = mEtServiceCharge.getText().toString();
		String storageCharge = mEtStorageCharge.getText().toString();
		
		data = Utility.putObjectToJSONObject(data, "Type", finishGroupTimeType);
		data = Utility.putObjectToJSONObject(data, "EndTime", everyDayTime);
		data = Utility.putObjectToJSONObject(data, "EndWeekDate", everyWeekDay);
		data = Utility.putObjectToJSONObject(data, "EndWeekTime", everyWeekTime);
		// If this put throws, the trace is printed, ReceiveMode is left out and the remaining keys
		// are still added and sent.
		try {
			data.put("ReceiveMode", jsonArrayTakeProductType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data = Utility.putObjectToJSONObject(data, "PayMode", payType);
		data = Utility.putObjectToJSONObject(data, "Explain", groupDesc);
		data = Utility.putObjectToJSONObject(data, "ServiceCosts", serviceCharge);
		data = Utility.putObjectToJSONObject(data, "StorageCosts", storageCharge);
		
		// A save already running is cancelled before the new one starts.
		if (mChangeDefaultSeetingTask != null) {
			mChangeDefaultSeetingTask.cancel(true);
		}
		// The whole form goes as one string argument, read back as params[0].
		mChangeDefaultSeetingTask = new ChangeDefaultSeetingTask(this, true, true);
		mChangeDefaultSeetingTask.execute(data.toString());
	}
	
	private class ChangeDefaultSeetingTask extends WebServiceTask {
		
		public ChangeDefaultSeetingTask(Context c, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(c, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			// The JSON string built in startChangeDefaultSeetingTask.
			String data = params[0];
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getMemberId();
			// The stored member id and the JSON string are posted as two form fields.
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("Data", data));
			
			return WebUtility.getDataFromGatewayPost("http://api.shop.example/App/Member/AddInformation", nameValuePairs);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Wraps the raw response so its result code, message and data can be read.
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(GroupDefaultSettingActivity.this, getString(R.string.toast_api_error));
			} else {
				// On pass a toast confirms the save and the settings are fetched again with no
				// dialog and no redraw, which refreshes the copy cached in shared preferences. Any
				// other code shows the gateway's message, if it has one.
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					UiUtility.showToast(GroupDefaultSettingActivity.this, getString(R.string.toast_send_success));
					// success, refresh data
					startGetDefaultSeetingTask(false, false);
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(GroupDefaultSettingActivity.this, mResult.getResultMessage());
					}
				}
			}
		}
	}
	
	private class GetDefaultSeetingTask extends WebServiceTask {

		/**
		 * When false, a successful fetch only refreshes the cached copy and leaves the form as the
		 * user left it.
		 */
		private boolean mIsNeedToUpdateUI = false;
		
		public GetDefaultSeetingTask(Context c, boolean isNeedDialog, boolean isNeedToUpdateUI) {
			// The no-network toast is always requested; only the progress dialog is up to the
			// caller.
			super(c, isNeedDialog, true);
			mIsNeedToUpdateUI = isNeedToUpdateUI;
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			
			// Posts only the member id; the settings come back as the result data.
			return WebUtility.getDataFromGatewayPost("http://api.shop.example/App/Member/GetInformation", nameValuePairs);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult != null) {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					// The raw result data is cached on every successful fetch, whether or not the
					// form is redrawn.
					EzBuySharePreference.setDefaultSetting(mResult.getResultData());
					
					if (mIsNeedToUpdateUI) {
						// Parses the same result data into DefaultSettingData and fills the form
						// from it.
						JSONObject json = Utility.getJSONObject(mResult.getResultData());
						DefaultSettingData data = new DefaultSettingData(json);
						showUI(data);
					}
				} else {
					// A failed fetch shows the gateway's message, if it has one, and leaves the
					// form unchanged.
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(GroupDefaultSettingActivity.this, mResult.getResultMessage());
					}
				}
			}
		}
	}
}
