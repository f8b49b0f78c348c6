/*
 * Loads and edits the member's phone number. onCreate starts GetPhoneTask at once; it posts the
 * member id to the information endpoint and, on a pass result, fills the field with the returned
 * number. The save button hides the keyboard, requires non-empty text and starts ChangePhoneTask,
 * which posts the member id, a type field and the number to the member settings endpoint. Both
 * tasks are held in fields so each can be cancelled before it is replaced and again in onDestroy.
 * The outcome of each request is reported through toasts or by filling the field.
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
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class ChangePhoneActivity extends BaseActivity {

	private EditText mEtPhone;

	/**
	 * Holds the latest save request; it stays null until the user taps save with a non-empty
	 * number.
	 */
	private ChangePhoneTask mChangePhoneTask;

	/**
	 * Holds the fetch started in onCreate that pre-fills the phone field.
	 */
	private GetPhoneTask mGetPhoneTask;

	@Override
	protected int setContentView() {
		return R.layout.activity_change_phone;
	}

	@Override
	protected void getExtras() {

	}

	@Override
	protected void findViews() {
		mEtPhone = (EditText) findViewById(R.id.et_phone);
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
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On a freshly created activity this field is still null, so the cancel only matters if
		// the same object already started a fetch.
		if (mGetPhoneTask != null) {
			mGetPhoneTask.cancel(true);
		}
		mGetPhoneTask = new GetPhoneTask(ChangePhoneActivity.this, true, true);
		// Started with no arguments, because the fetch needs only the member id from preferences.
		mGetPhoneTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Either task may still be running when the screen closes, so both are cancelled
		// independently.
		if (mGetPhoneTask != null) {
			mGetPhoneTask.cancel(true);
		}

		if (mChangePhoneTask != null) {
			mChangePhoneTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Only emptiness is checked, unlike the password screen's rule check. Any non-empty text, such
	 * as "   " or letters, is accepted and sent as the number.
	 */
	private boolean checkInputValid() {
		boolean isValid = false;

		if (TextUtils.isEmpty(mEtPhone.getText().toString())) {
			UiUtility.showToast(this, getString(R.string.toast_phone_empty));
		} else {
			isValid = true;
		}

		return isValid;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			UiUtility.hideKeyboard(ChangePhoneActivity.this);

			switch (v.getId()) {
			case R.id.btn_save:

				if (checkInputValid()) {
					// send data to server
					if (mChangePhoneTask != null) {
						// An earlier save still running is cancelled, so repeated taps leave only
						// the newest request.
						mChangePhoneTask.cancel(true);
					}
					mChangePhoneTask = new ChangePhoneTask(ChangePhoneActivity.this, true, true);
					mChangePhoneTask.execute(mEtPhone.getText().toString());
				}

				break;
			default:
				break;
			}

		}
	};

	private class ChangePhoneTask extends WebServiceTask {

		public ChangePhoneTask(Context context, boolean isNeedDialog,
				boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the single argument passed by the click handler.
			String phone = params[0];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("Type", "2")); // 1:password 2:phone
			nameValuePairs.add(new BasicNameValuePair("PhoneNumber", phone));

			return WebUtility.getDataFromGatewayPost("https://store.example/App/Member/EditSetting", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The response is wrapped so that its result code decides between the success toast
			// and the server's message.
			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(ChangePhoneActivity.this, getString(R.string.toast_api_error));
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {

				UiUtility.showToast(ChangePhoneActivity.this, getString(R.string.toast_save_success));

			} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
				// Any non-pass code with an empty message ends silently.
				UiUtility.showToast(ChangePhoneActivity.this, mResult.getResultMessage());
			}

		}

	}

	/**
	 * Fetches the member's stored information and copies its phone number into the input field.
	 */
	private class GetPhoneTask extends WebServiceTask {

		public GetPhoneTask(Context context, boolean isNeedDialog,
				boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

			return WebUtility.getDataFromGatewayPost("https://store.example/App/Member/GetInformation", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(ChangePhoneActivity.this, getString(R.string.toast_api_error));
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {

				// On a pass result, the result data is parsed as JSON and its PhoneNumber key is
				// read.
				JSONObject dataJsonObject = Utility.getJSONObject(mResult.getResultData());
				String phone = Utility.getStringFromJSonObject(dataJsonObject, "PhoneNumber");

				// A missing or empty number leaves the field as it is, so text the user already
				// typed is not cleared.
				if (!TextUtils.isEmpty(phone)) {
					mEtPhone.setText(phone);
					// Moves the cursor to the end of the filled text: for "12345", the selection
					// is placed at index 5.
					mEtPhone.setSelection(mEtPhone.getText().toString().length());
				}

			} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
				UiUtility.showToast(ChangePhoneActivity.this, mResult.getResultMessage());
			}

		}

	}

}
