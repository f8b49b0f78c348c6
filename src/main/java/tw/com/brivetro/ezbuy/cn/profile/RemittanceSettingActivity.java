/*
 * Lets the member view and edit their remittance account. onCreate starts
 * GetRemittanceAccountTask, which reads member information, stores RemittanceAccount in shared
 * preferences and fills the text field. The save button runs ChangeRemittanceAccountTask with the
 * field's current text, and the stored value changes only when the server returns pass. Each task
 * field keeps the latest task so it can be cancelled on a new run or in onDestroy.
 */
package tw.com.brivetro.ezbuy.cn.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class RemittanceSettingActivity extends BaseActivity {

	private GetRemittanceAccountTask mGetRemittanceAccountTask;

	private ChangeRemittanceAccountTask mChangeRemittanceAccountTask;

	private EditText mEtRemittanceAccount;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(final View v) {
			// The keyboard is hidden before any button is handled, so the progress dialog or toast
			// is not covered.
			UiUtility.hideKeyboard(RemittanceSettingActivity.this);
			switch (v.getId()) {
			case R.id.btn_save:
				// A pending save is cancelled so repeated taps leave only the newest request. The
				// text is sent as typed, so an empty field sends an empty account.
				if (mChangeRemittanceAccountTask != null) {
					mChangeRemittanceAccountTask.cancel(true);
				}

				mChangeRemittanceAccountTask = new ChangeRemittanceAccountTask(RemittanceSettingActivity.this, true, true);
				mChangeRemittanceAccountTask.execute(mEtRemittanceAccount.getText().toString());

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Step0. 取得資料
	 */
	private class GetRemittanceAccountTask extends WebServiceTask {

		public GetRemittanceAccountTask(final Context context, final boolean isNeedDialog, final boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

			String action = "http://gateway.example/App/Member/GetInformation";
			return WebUtility.getDataFromGatewayPost(action, nameValuePairs);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (null == mResult) {
				// 解析錯誤
				UiUtility.showToast(RemittanceSettingActivity.this, getString(R.string.toast_api_error));
			} else {
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					String remittanceAccount = Utility.getStringFromJSonObject(Utility.getJSONObject(mResult.getResultData()), "RemittanceAccount");
					// The preference is overwritten even with an empty value. The field is filled
					// only when the value is non-empty, so an empty server value leaves the field
					// as it was.
					EzBuySharePreference.getInstance().setRemittanceAccount(remittanceAccount);

					if (!TextUtils.isEmpty(remittanceAccount)) {
						mEtRemittanceAccount.setText(remittanceAccount);
						// Puts the cursor after the loaded text so the user can append to it or
						// delete from the end.
						mEtRemittanceAccount.setSelection(mEtRemittanceAccount.getText().toString().length());
					}

				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(RemittanceSettingActivity.this, mResult.getResultMessage());
					}
				}
			}

		}

	}

	/**
	 * Step0. 儲存資料
	 */
	private class ChangeRemittanceAccountTask extends WebServiceTask {

		/**
		 * Set in doInBackground so onPostExecute caches exactly the value that was sent, even if
		 * the field was edited while the request ran.
		 */
		String account;

		public ChangeRemittanceAccountTask(final Context context, final boolean isNeedDialog, final boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			this.account = params[0];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("Type", "3"));
			nameValuePairs.add(new BasicNameValuePair("RemittanceAccount", account));

			String action = "http://gateway.example/App/Member/EditSetting";
			return WebUtility.getDataFromGatewayPost(action, nameValuePairs);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);
			if (null == mResult) {
				// 解析錯誤
				UiUtility.showToast(RemittanceSettingActivity.this, getString(R.string.toast_api_error));
			} else {
				// The local cache is updated only after the server accepts the change. A failure
				// leaves the earlier stored account in place.
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					UiUtility.showToast(RemittanceSettingActivity.this, getString(R.string.toast_save_success));
					EzBuySharePreference.getInstance().setRemittanceAccount(account);
				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(RemittanceSettingActivity.this, mResult.getResultMessage());
					}
				}

			}

		}
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_other_setting;
	}

	@Override
	protected void getExtras() {
	}

	@Override
	protected void findViews() {
		mEtRemittanceAccount = (EditText) findViewById(R.id.et_remittance_account);
		findViewById(R.id.btn_save).setOnClickListener(mOnClickListener);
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
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On a new instance this field is still null, so this only guards against a repeat call on
		// the same object.
		if (mGetRemittanceAccountTask != null) {
			mGetRemittanceAccountTask.cancel(true);
		}

		mGetRemittanceAccountTask = new GetRemittanceAccountTask(this, true, true);
		mGetRemittanceAccountTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancelling both tasks keeps a late result from writing to views or showing toasts after
		// the screen is destroyed.
		if (mGetRemittanceAccountTask != null) {
			mGetRemittanceAccountTask.cancel(true);
		}

		if (mChangeRemittanceAccountTask != null) {
			mChangeRemittanceAccountTask.cancel(true);
		}

		super.onDestroy();
	}
}
