/*
 * Lets a signed-in member change their password. The send button hides the keyboard and runs
 * checkInputValid. Only if every check passes does it start a ChangePasswordTask with the old and
 * new passwords. The task posts them, with the stored member id and a type field, to the member
 * settings endpoint, then reports the outcome as a toast. The activity keeps one task reference,
 * cancels the previous task before starting another, and cancels it again in onDestroy.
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

public class ChangePasswordActivity extends BaseActivity {

	private EditText mEtOldPassword;

	private EditText mEtNewPassword;

	private EditText mEtConfirmPassword;

	/**
	 * Holds the most recent request so it can be cancelled when a new one starts or the activity
	 * is destroyed; it stays null until a valid send.
	 */
	private ChangePasswordTask mChangePasswordTask;

	@Override
	protected int setContentView() {
		return R.layout.activity_change_password;
	}

	/**
	 * No intent extras are read; the screen needs no input from whoever launched it.
	 */
	@Override
	protected void getExtras() {

	}

	@Override
	protected void findViews() {
		mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
		mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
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
	protected void onDestroy() {

		// The null check covers the case where the user never got past validation, so no task was
		// created.
		if (mChangePasswordTask != null) {
			mChangePasswordTask.cancel(true);
		}

		super.onDestroy();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast appears: empty
	 * old, empty new, empty confirm, new-password rule, then match. For example, with old filled,
	 * new "abc" and confirm empty, the user sees the empty-confirm toast, even if "abc" would also
	 * fail the rule.
	 */
	private boolean checkInputValid() {
		boolean isValid = false;

		if (TextUtils.isEmpty(mEtOldPassword.getText().toString())) {
			UiUtility.showToast(ChangePasswordActivity.this, getResources().getString(R.string.toast_old_password_empty));
		} else if (TextUtils.isEmpty(mEtNewPassword.getText().toString())) {
			UiUtility.showToast(ChangePasswordActivity.this, getResources().getString(R.string.toast_new_password_empty));
		} else if (TextUtils.isEmpty(mEtConfirmPassword.getText().toString())) {
			UiUtility.showToast(ChangePasswordActivity.this, getResources().getString(R.string.toast_confirm_password_empty));
		} else if (!Utility.checkPasswordRule(mEtNewPassword.getText().toString())) {

			UiUtility.showToast(ChangePasswordActivity.this, getResources().getString(R.string.toast_password_invalid));
		} else if (!checkPasswordTheSame(mEtNewPassword.getText().toString(), mEtConfirmPassword.getText().toString())) {

			UiUtility.showToast(ChangePasswordActivity.this, getResources().getString(R.string.toast_password_not_the_same));
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * The comparison is exact and case-sensitive and nothing is trimmed, so "Abc" and "abc", or
	 * "abc" and "abc ", count as different.
	 */
	private boolean checkPasswordTheSame(String newPassword, String confirmPassword) {
		return newPassword.equals(confirmPassword);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The keyboard is hidden for any click, before the id is checked and before validation
			// decides whether to send.
			UiUtility.hideKeyboard(ChangePasswordActivity.this);

			switch (v.getId()) {
			case R.id.btn_send:

				if (checkInputValid()) {

					// send data to server
					if (mChangePasswordTask != null) {
						// An earlier request is cancelled first so that a second tap does not
						// leave two requests running side by side.
						mChangePasswordTask.cancel(true);
					}
					mChangePasswordTask = new ChangePasswordTask(ChangePasswordActivity.this, true, true);
					// Argument order matters: doInBackground reads index 0 as the old password and
					// index 1 as the new one.
					mChangePasswordTask.execute(mEtOldPassword.getText().toString(), mEtNewPassword.getText().toString());

				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Runs the password-change request for this screen and turns the response into a toast.
	 */
	private class ChangePasswordTask extends WebServiceTask {

		public ChangePasswordTask(Context context, boolean isNeedDialog,
				boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			String oldPassword = params[0];
			String newPassword = params[1];

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The member id is read from shared preferences when the request runs, not when the
			// activity opens.
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));
			nameValuePairs.add(new BasicNameValuePair("Type", "1")); // 1:password 2:phone
			nameValuePairs.add(new BasicNameValuePair("OldPassword", oldPassword));
			nameValuePairs.add(new BasicNameValuePair("NewPassword", newPassword));

			return WebUtility.getDataFromGatewayPost("https://store.example/App/Member/EditSetting", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The raw response is wrapped so that its result code can pick which toast to show.
			mResult = new WebServiceResult(result);

			if (mResult == null) {
				UiUtility.showToast(ChangePasswordActivity.this, getString(R.string.toast_api_error));
			} else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {

				UiUtility.showToast(ChangePasswordActivity.this, getString(R.string.toast_send_success));

			} else if (!TextUtils.isEmpty(mResult.getResultMessage())) {
				// Reached for any non-pass code; if the server message is empty, no toast is shown
				// at all.
				UiUtility.showToast(ChangePasswordActivity.this, mResult.getResultMessage());
			}

		}

	}

}
