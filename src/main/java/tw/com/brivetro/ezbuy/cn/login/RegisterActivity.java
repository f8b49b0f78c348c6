/*
 * Registers a new member account. On each start the screen fetches an area list from the gateway
 * and builds a picker dialog from it. The user picks an area, then the inputs are checked and
 * posted to the gateway. The area list and the picked position are shared state: the dialog, the
 * input check and the registration task all read mCurrentAreaPosition as an index into
 * mArrayAreaData. On a pass result the returned member fields are saved to the shared preferences
 * and the group list replaces this screen. A failed area fetch closes the screen.
 */
package tw.com.brivetro.ezbuy.cn.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.login.define.AreaData;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class RegisterActivity extends BaseActivity {
	private LinearLayout mLlArea;
	private EditText mEtAccount;
	private EditText mEtPassword;
	private EditText mEtPhone;
	private TextView mTvAccountDuplicate; // 帳號重複訊息顯示的文字
	private TextView mTvArea;
	private ImageView mIvPolicy;

	private AlertDialog.Builder mDialogArea;

	/**
	 * Source for both the dialog items and the area id sent on registration, so its order defines
	 * what each picked position means.
	 */
	private ArrayList<AreaData> mArrayAreaData = new ArrayList<AreaData>();
	/**
	 * -1 means no area is picked. checkInputValid refuses to send while it is -1, so RegisterTask
	 * always reads a real index.
	 */
	private int mCurrentAreaPosition = -1;
	
	/**
	 * Both tasks are kept so a new run can cancel the old one, and so they can be cancelled when
	 * the screen stops or is destroyed.
	 */
	private RegisterTask mRegisterTask;
	private AreaListTask mAreaListTask;

	@Override
	protected int setContentView() {
		return R.layout.activity_register;
	}

	@Override
	protected void getExtras() {
	}

	@Override
	protected void findViews() {
		mLlArea = (LinearLayout) findViewById(R.id.ll_area);
		mLlArea.setOnClickListener(mOnClickListener);
		mEtAccount = (EditText) findViewById(R.id.et_account);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mTvAccountDuplicate = (TextView) findViewById(R.id.tv_account_duplicate);
		mTvArea = (TextView) findViewById(R.id.tv_area);
		mIvPolicy = (ImageView) findViewById(R.id.iv_policy);
		mIvPolicy.setOnClickListener(mOnClickListener);
		findViewById(R.id.tv_policy).setOnClickListener(mOnClickListener);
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
		return this;
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The list is fetched again on every start because onStop cancels the fetch. A pick made
		// earlier survives through the id matching in AreaListTask.
		startAreaListTask();
	}
	
	@Override
	protected void onStop() {
		// Only the area fetch is cancelled here; a registration in flight keeps running until
		// onDestroy.
		if(mAreaListTask!=null){
			mAreaListTask.cancel(true);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(mRegisterTask!=null){
			mRegisterTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a toast. For example, with both
	 * account and password empty, only the account toast appears. It returns true only when every
	 * check passes, including the policy icon being selected.
	 */
	private boolean checkInputValid() {
		boolean isValid = false;

		if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
			UiUtility.showToast(this, this.getResources().getString(R.string.toast_account_empty));
		} else if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
			UiUtility.showToast(this, this.getResources().getString(R.string.toast_password_empty));
		} else if (!Utility.checkPasswordRule(mEtPassword.getText().toString())) {
			UiUtility.showToast(this, this.getResources().getString(R.string.toast_password_invalid));
		} else if (mCurrentAreaPosition == -1) {
			UiUtility.showToast(this, this.getResources().getString(R.string.toast_area_empty));
		} else if (TextUtils.isEmpty(mEtPhone.getText().toString())) {
			UiUtility.showToast(this, this.getResources().getString(R.string.toast_phone_empty));
		} else if (!mIvPolicy.isSelected()) {
			UiUtility.showToast(this, this.getResources().getString(R.string.toast_policy_not_select));
		} else {
			isValid = true;
		}

		return isValid;
	}

	private void enterToNextPage() {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		
		intent.setClass(thisActivity(), GroupListActivity.class);
		// The target screen receives the group type under this key.
		mBundle.putInt("EXTRAS_GO_GROUP_TYPE", EzBuyConstants.GroupType.ezbuyGroup);
		intent.putExtras(mBundle);
		// FLAG_ACTIVITY_CLEAR_TOP makes an existing GroupListActivity in the back stack come
		// forward, and the activities above it are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean hasTouch = false;

			UiUtility.hideKeyboard(RegisterActivity.this);

			switch (v.getId()) {
				case R.id.ll_area:
					// With no areas loaded, a tap starts a new fetch instead of showing the
					// picker. The user must tap again once the list has arrived. The builder is
					// created only when the list is non-empty, hence the null check.
					if (mArrayAreaData != null && mArrayAreaData.size() > 0) {
						if (mDialogArea != null) {
							mDialogArea.show();
						}
					}
					else {
						startAreaListTask();
					}
					break;
				case R.id.iv_policy:
					// The icon's selected state works as the policy checkbox. Each tap flips it,
					// and checkInputValid reads it.
					hasTouch = mIvPolicy.isSelected() ? false : true;
					mIvPolicy.setSelected(hasTouch);
					break;
				case R.id.tv_policy:
					UiUtility.showDialogOneButton(RegisterActivity.this, null, getString(R.string.policy_content));
					break;
				case R.id.btn_send:

					if (checkInputValid()) {
						// Asks any earlier registration request to cancel before a new one starts,
						// so repeated taps on send do not stack requests.
						if (mRegisterTask != null) {
							mRegisterTask.cancel(true);
						}
						mRegisterTask = new RegisterTask(RegisterActivity.this, true, true);
						// The argument order of account, password and phone must match params[0],
						// params[1] and params[2] in doInBackground.
						mRegisterTask.execute(mEtAccount.getText().toString(), mEtPassword.getText().toString(), mEtPhone.getText().toString());
					}
					break;
			}

		}
	};

	/**
	 * Keeps a builder rather than a dialog, so each show() call creates a fresh dialog from the
	 * same items. Items are added in list order, which keeps each dialog position equal to its
	 * list index.
	 */
	private void setAreaListDialog() {

		if (mArrayAreaData != null && mArrayAreaData.size() > 0) {
			ArrayList<String> arrayDialog = new ArrayList<String>();
			for (AreaData mAreaData : mArrayAreaData) {
				arrayDialog.add(mAreaData.area + " " + mAreaData.areaEN + " " + mAreaData.areaNumber);
			}

			String[] listItem = arrayDialog.toArray(new String[arrayDialog.size()]);
			mDialogArea = new AlertDialog.Builder(this);
			mDialogArea.setItems(listItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Because the items mirror mArrayAreaData in order, which can be used directly
					// as the list index and stored as the picked position.
					mCurrentAreaPosition = which;
					AreaData mAreaData = mArrayAreaData.get(which);
					mTvArea.setText(mAreaData.area + " " + mAreaData.areaEN + " " + mAreaData.areaNumber);
					mTvArea.setTextColor(getResources().getColor(R.color.text_dark_gray));
				}
			});
		}
	}

	/**
	 * Cancelling the previous fetch first keeps two responses from both rebuilding the list and
	 * the dialog.
	 */
	private void startAreaListTask() {
		if (mAreaListTask != null) {
			mAreaListTask.cancel(true);
		}
		mAreaListTask = new AreaListTask(this, true, true);
		mAreaListTask.execute();
	}

	private class RegisterTask extends WebServiceTask {

		public RegisterTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			String account = params[0];
			String password = params[1];
			String phone = params[2];
			// Reads the shared list with the position that checkInputValid required to be set.
			// Only the area id is sent, not the label shown to the user.
			String areaId = mArrayAreaData.get(mCurrentAreaPosition).areaId;

			ArrayList<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
			// Form fields for the gateway post. The same account type constant is saved to
			// preferences when registration passes.
			mNameValuePairs.add(new BasicNameValuePair("ActionType", "1"));
			mNameValuePairs.add(new BasicNameValuePair("Account", account));
			mNameValuePairs.add(new BasicNameValuePair("Password", password));
			mNameValuePairs.add(new BasicNameValuePair("AreaId", areaId));
			mNameValuePairs.add(new BasicNameValuePair("PhoneNumber", phone));
			mNameValuePairs.add(new BasicNameValuePair("OS", "android"));
			mNameValuePairs.add(new BasicNameValuePair("AccountType", EzBuyConstants.AcountType.ezbuy));
			return WebUtility.getDataFromGatewayPost("https://shop.example/App/Member/LogIn", mNameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the pass result code leads to login. Any other code shows the server message
			// when there is one and otherwise shows nothing, unlike the area fetch, which falls
			// back to a default toast.
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(RegisterActivity.this, getString(R.string.toast_api_error));
			}
			else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONObject mJSONObject = Utility.getJSONObject(mResult.getResultData());
					String memberID = Utility.getStringFromJSonObject(mJSONObject, "MemberID");
					String account = Utility.getStringFromJSonObject(mJSONObject, "Account");
					String phone = Utility.getStringFromJSonObject(mJSONObject, "PhoneNumber");
					String DXID = Utility.getStringFromJSonObject(mJSONObject, "DXID");
					// Marks the user as logged in and saves the member fields returned by the
					// gateway, so later screens can read them from the shared preferences.
					EzBuySharePreference.getInstance().setLoginStatus(true);
					EzBuySharePreference.getInstance().setAccount(account);
					EzBuySharePreference.getInstance().setPhone(phone);
					EzBuySharePreference.getInstance().setMemberId(memberID);
					EzBuySharePreference.getInstance().setDXID(DXID);
					EzBuySharePreference.getInstance().setAccountType(EzBuyConstants.AcountType.ezbuy);

					UiUtility.showToast(RegisterActivity.this, getString(R.string.toast_register_success));
					// Leaves the screen after the success toast, clearing back to the group list.
					enterToNextPage();
				}
				else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(RegisterActivity.this, mResult.getResultMessage());
					}
				}
			}
		}
	}

	private class AreaListTask extends WebServiceTask {

		public AreaListTask(Context context, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			return WebUtility.getDataFromGatewayPost("http://shop.example/App/Area/List");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(RegisterActivity.this, getString(R.string.toast_api_error));
			}
			else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					JSONArray mArray = Utility.getJSONArray(mResult.getResultData());
					// A fresh list replaces the old one, and entries that fail to parse are
					// skipped. The dialog is then rebuilt from this same list, so dialog positions
					// stay equal to list indices. An area picked before is found again by its id,
					// as the new list may be shorter or in another order.
					String pickedAreaId = mCurrentAreaPosition == -1 ? null : mArrayAreaData.get(mCurrentAreaPosition).areaId;
					mCurrentAreaPosition = -1;
					mArrayAreaData = new ArrayList<AreaData>();
					for (int i = 0; i < mArray.length(); i++) {
						try {
							JSONObject mJSONObject = mArray.getJSONObject(i);
							AreaData mAreaData = new AreaData(mJSONObject);
							mArrayAreaData.add(mAreaData);
							// When nothing was picked before, pickedAreaId is null, equals returns
							// false and the position stays -1. For example, if the picked id was
							// at index 3 and the new list puts it at index 1, the position becomes
							// 1. If the id is missing from the new list, the user has to pick an
							// area again.
							if (mAreaData.areaId.equals(pickedAreaId)) {
								mCurrentAreaPosition = mArrayAreaData.size() - 1;
							}
						}
						catch (JSONException e) {
							// A skipped entry is never added to the list, so it shifts neither the
							// positions nor the dialog built from the list.
							e.printStackTrace();
						}
					}
					setAreaListDialog();
				}
				else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(RegisterActivity.this, mResult.getResultMessage());
					}
					else {
						UiUtility.showToast(RegisterActivity.this, getString(R.string.toast_not_get_area));
					}
					// Without an area list the area check can never pass, so the screen closes
					// with its slide-out animation instead of staying open.
					finish();
					exitAnimation();
				}
			}
		}
	}
}
