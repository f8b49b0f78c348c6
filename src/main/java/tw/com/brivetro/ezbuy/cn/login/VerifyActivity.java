/*
 * Collects a calling area and a phone number for an account passed in by the previous screen, then
 * posts them with that account and its type to the gateway, saves the returned member details and
 * moves on to the group list. On every start an area-list task fetches the areas and rebuilds both
 * the area list and the picker dialog. Tapping the area row shows that dialog, or fetches again
 * when the list is empty. The send button first checks that an area is chosen, a phone is typed
 * and the policy icon is selected. Only then does it run the register task, which reads the chosen
 * area from the shared list and position.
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

public class VerifyActivity extends BaseActivity {

	private LinearLayout mLlArea;
	private EditText mEtPhone;
	private TextView mTvArea;
	private ImageView mIvPolicy;

	/**
	 * Built by setAreaListDialog only after a fetch returns at least one area, so it stays null
	 * until then.
	 */
	private AlertDialog.Builder mDialogArea;
	private ArrayList<AreaData> mArrayAreaData = new ArrayList<AreaData>();
	/**
	 * Index into mArrayAreaData of the chosen area, where -1 means none and is rejected by
	 * checkInputValid. It is reset and looked up again whenever the list is reloaded.
	 */
	private int mCurrentAreaPosition = -1;

	/**
	 * Each task field keeps the latest run, so a new run or a lifecycle callback can cancel the
	 * earlier one.
	 */
	private AreaListTask mAreaListTask;
	private RegisterTask mRegisterTask;

	/**
	 * Filled from the launching intent's extras. They stay null when no extras bundle is given,
	 * and become empty strings when the bundle lacks the key.
	 */
	private String mAccount;
	private String mAccountType;

	@Override
	protected int setContentView() {
		return R.layout.activity_verifyr;
	}

	@Override
	protected void getExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mAccount = bundle.getString("EXTRAS_ACCOUNT", "");
			mAccountType = bundle.getString("EXTRAS_ACCOUNT_TYPE", "");
		}
	}

	@Override
	protected void findViews() {
		mLlArea = (LinearLayout) findViewById(R.id.ll_area);
		mLlArea.setOnClickListener(mOnClickListener);

		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mTvArea = (TextView) findViewById(R.id.tv_area);

		mIvPolicy = (ImageView) findViewById(R.id.iv_policy);
		mIvPolicy.setOnClickListener(mOnClickListener);

		findViewById(R.id.tv_policy).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_send).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UiUtility.hideKeyboard(VerifyActivity.this);
			switch (v.getId()) {
			case R.id.iv_policy:
				// The selected state stands for accepting the policy and is the flag
				// checkInputValid reads.
				mIvPolicy.setSelected(mIvPolicy.isSelected() ? false : true);
				break;

			case R.id.tv_policy:
				UiUtility.showDialogOneButton(VerifyActivity.this, null, getString(R.string.policy_content));
				break;

			case R.id.ll_area:
				// A loaded list means the dialog exists. Otherwise the areas are fetched again,
				// and the user must tap once more after that fetch succeeds to see the dialog.
				if (mArrayAreaData != null && mArrayAreaData.size() > 0) {
					if (mDialogArea != null) {
						mDialogArea.show();
					}
				} else {
					startAreaListTask();
				}
				break;

			case R.id.btn_send:
				if (checkInputValid()) {
					// Cancels any earlier register run before a new one starts, so repeated taps
					// leave one live request.
					if (mRegisterTask != null) {
						mRegisterTask.cancel(true);
					}
					mRegisterTask = new RegisterTask(VerifyActivity.this, true, true);
					mRegisterTask.execute(mEtPhone.getText().toString());
				}
				break;

			default:
				break;
			}
		}
	};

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
		return VerifyActivity.this;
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
		// Runs on every start, so coming back to the screen reloads the areas. onStop cancels this
		// same task, pairing the two callbacks.
		startAreaListTask();
	}

	@Override
	protected void onStop() {
		if (mAreaListTask != null) {
			mAreaListTask.cancel(true);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unlike the area task, the register task is cancelled only on destroy, so a submit in
		// progress can finish while the screen is hidden.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		super.onDestroy();
	}

	private boolean checkInputValid() {
		boolean valid = false;

		// The checks run in a fixed order and show only the first failure. For example, with no
		// area and an empty phone, only the area toast appears.
		if (mCurrentAreaPosition == -1) {
			UiUtility.showToast(VerifyActivity.this, getResources().getString(R.string.toast_area_empty));
		} else if (TextUtils.isEmpty(mEtPhone.getText().toString())) {
			UiUtility.showToast(VerifyActivity.this, getResources().getString(R.string.toast_phone_empty));
		} else if (!mIvPolicy.isSelected()) {
			UiUtility.showToast(VerifyActivity.this, getResources().getString(R.string.toast_policy_not_select));
		} else {
			valid = true;
		}

		return valid;
	}

	private void enterToNextPage() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		intent.setClass(thisActivity(), GroupListActivity.class);
		bundle.putInt("EXTRAS_GO_GROUP_TYPE", EzBuyConstants.GroupType.ezbuyGroup);
		intent.putExtras(bundle);
		// With CLEAR_TOP, an existing group list in the back stack has the screens above it
		// removed. Together with finish, this screen is not returned to.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void setAreaListDialog() {
		if (mArrayAreaData != null && mArrayAreaData.size() > 0) {
			ArrayList<String> arrayArea = new ArrayList<String>();
			for (AreaData areaData : mArrayAreaData) {
				// Labels join the local name, English name and number with spaces. Item indexes
				// match list indexes, so the dialog's which maps straight into mArrayAreaData.
				arrayArea.add(areaData.area + " " + areaData.areaEN + " " + areaData.areaNumber);
			}

			String[] strAreas = arrayArea.toArray(new String[arrayArea.size()]);
			mDialogArea = new AlertDialog.Builder(VerifyActivity.this);
			mDialogArea.setItems(strAreas, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Storing the index rather than the area lets a reload find the choice again
					// by id.
					mCurrentAreaPosition = which;
					AreaData areaData = mArrayAreaData.get(which);
					mTvArea.setText(areaData.area + " " + areaData.areaEN + " " + areaData.areaNumber);
					mTvArea.setTextColor(getResources().getColor(R.color.text_dark_gray));
				}
			});
		}
	}

	private void startAreaListTask() {
		if (mAreaListTask != null) {
			mAreaListTask.cancel(true);
		}
		mAreaListTask = new AreaListTask(VerifyActivity.this, true, true);
		mAreaListTask.execute();
	}

	private class RegisterTask extends WebServiceTask {
		public RegisterTask(Context context, boolean isNeedDialog, boolean isShowNoNetworkToast) {
			super(context, isNeedDialog, isShowNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			String phone = params[0];
			// The position was checked not to be -1 before the task started.
			String areaId = mArrayAreaData.get(mCurrentAreaPosition).areaId;

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The action type and account type go with the phone and area id in the same form
			// post.
			nameValuePairs.add(new BasicNameValuePair("ActionType", "1"));
			nameValuePairs.add(new BasicNameValuePair("Account", mAccount));
			nameValuePairs.add(new BasicNameValuePair("AreaId", areaId));
			nameValuePairs.add(new BasicNameValuePair("PhoneNumber", phone));
			nameValuePairs.add(new BasicNameValuePair("AccountType", mAccountType));

			return WebUtility.getDataFromGatewayPost("https://api.shop.example/App/Member/LogIn",
					nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(VerifyActivity.this, getString(R.string.toast_api_error));

			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
				// On pass, the member fields are read from the result data, saved as the logged-in
				// state, and then the screen moves on.
				JSONObject jsonObject = Utility.getJSONObject(mResult.getResultData());
				String memberId = Utility.getStringFromJSonObject(jsonObject, "MemberID");
				String account = Utility.getStringFromJSonObject(jsonObject, "Account");
				String phone = Utility.getStringFromJSonObject(jsonObject, "PhoneNumber");
				String dxid = Utility.getStringFromJSonObject(jsonObject, "DXID");

				EzBuySharePreference.setLoginStatus(true);
				EzBuySharePreference.setAccount(account);
				EzBuySharePreference.setPhone(phone);
				EzBuySharePreference.setMemberId(memberId);
				EzBuySharePreference.setDXID(dxid);
				// The account type comes from the launching extras, not from the response.
				EzBuySharePreference.setAccountType(mAccountType);

				UiUtility.showToast(VerifyActivity.this, getString(R.string.toast_register_success));
				enterToNextPage();

			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.invalid) {
				// The invalid code is reported as a repeated account, with the account formatted
				// into the message.
				String error = String.format(getString(R.string.toast_register_account_repeat), mAccount);
				UiUtility.showToast(VerifyActivity.this, error);

			} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
				UiUtility.showToast(VerifyActivity.this, mResult.getResultMessage());
			}
		}
	}

	private class AreaListTask extends WebServiceTask {
		public AreaListTask(Context context, boolean isNeedDialog, boolean isShowNoNetworkToast) {
			super(context, isNeedDialog, isShowNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			return WebUtility.getDataFromGatewayPost("https://api.shop.example/App/Area/List");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (mResult == null) {
				UiUtility.showToast(VerifyActivity.this, getString(R.string.toast_api_error));

			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
				// The result data is expected to be a JSON array of area objects.
				JSONArray jsonArray = Utility.getJSONArray(mResult.getResultData());

				// An area picked before is found again by its id, as the new list may be shorter or
				// in another order.
				String pickedAreaId = mCurrentAreaPosition == -1 ? null : mArrayAreaData.get(mCurrentAreaPosition).areaId;
				mCurrentAreaPosition = -1;
				mArrayAreaData = new ArrayList<AreaData>();
				// Entries that fail to parse are skipped, so positions count only the parsed
				// areas. If the earlier id is not found, the position stays -1 and an area must be
				// chosen again.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						AreaData areaData = new AreaData(jsonObject);
						mArrayAreaData.add(areaData);
						if (areaData.areaId.equals(pickedAreaId)) {
							mCurrentAreaPosition = mArrayAreaData.size() - 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Rebuilds the picker so its items line up with the new list.
				setAreaListDialog();

			} else {
				if (!TextUtils.isEmpty(mResult.getResultMessage())) {
					UiUtility.showToast(VerifyActivity.this, mResult.getResultMessage());
				} else {
					UiUtility.showToast(VerifyActivity.this, getString(R.string.toast_not_get_area));
				}
				// Without areas the screen cannot go on, so any failure code closes it with the
				// back animation.
				finish();
				exitAnimation();
			}
		}
	}
}
