/*
 * Shows the signed-in member's account and installed version, and sends each row tap either to
 * another settings screen or to one of two background gateway calls. Every row shares one click
 * listener that switches on the view id. The version row runs GetAppVersionTask, whose result goes
 * to checkCanAppUpgrade and may open an upgrade dialog wired to mAppUpgradeClickListener. The
 * logout row runs LogoutTask, which clears the stored login state and returns to LoginActivity.
 * Each task field holds the latest task, so a new tap cancels the previous one and onDestroy
 * cancels both.
 */
package tw.com.brivetro.ezbuy.cn.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.login.LoginActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.teach.TeachActivity;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

public class ProfileActivity extends BaseActivity {

	/**
	 * Used only in onCreate, to load the profile picture of facebook and googleplus accounts.
	 */
	private AQuery mAQuery;

	private TextView mTvMail;

	private TextView mTvCurrentVersion;

	/**
	 * Holds the most recent version check so a repeat tap or onDestroy can cancel it before it
	 * reports.
	 */
	private GetAppVersionTask mGetAppVersionTask;

	private LogoutTask mLogoutTask;

	/**
	 * Shared by the eight rows bound in findViews. The navigation cases slide the new screen in
	 * from the right, and exitAnimation plays the reverse slide.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(final View v) {
			Intent intent = new Intent();
			Bundle bundle;
			switch (v.getId()) {
				case R.id.ll_password:
					intent.setClass(ProfileActivity.this, ChangePasswordActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;

				case R.id.ll_phone:
					intent.setClass(ProfileActivity.this, ChangePhoneActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;

				case R.id.ll_group_default_setting:
					intent.setClass(ProfileActivity.this, GroupDefaultSettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;

				case R.id.ll_teach:
					intent.setClass(ProfileActivity.this, TeachActivity.class);

					bundle = new Bundle();
					// Marks the teach screen as opened from the profile, so it can tell this entry
					// point apart from others.
					bundle.putBoolean("EXTRAS_TEACH_FROM_PROFILE", true);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;

				case R.id.ll_version:
					// Cancelling the earlier check first means that only the latest request shows
					// its dialog or toast.
					if (mGetAppVersionTask != null) {
						mGetAppVersionTask.cancel(true);
					}

					mGetAppVersionTask = new GetAppVersionTask(ProfileActivity.this, true, true);
					mGetAppVersionTask.execute();
					break;

				case R.id.ll_response:
					intent.setClass(ProfileActivity.this, ResponseActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;

				case R.id.ll_setting:
					intent.setClass(ProfileActivity.this, RemittanceSettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;

				case R.id.ll_logout:
					if (mLogoutTask != null) {
						mLogoutTask.cancel(true);
					}

					mLogoutTask = new LogoutTask(ProfileActivity.this, true, true);
					mLogoutTask.execute();
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Opens this app's store listing through the store app's market scheme. If no activity handles
	 * that intent, it falls back to the store's web page. The pressed button index `which` is not
	 * read.
	 */
	private DialogInterface.OnClickListener mAppUpgradeClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			final String appPackageName = getApplicationContext().getPackageName();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				e.printStackTrace();
			}

		}
	};

	/**
	 * Posts only the member id to the gateway's logout action. onPostExecute never reads the
	 * result, so the local sign-out happens whatever the server answers.
	 */
	private class LogoutTask extends WebServiceTask {

		public LogoutTask(final Context context, final boolean isNeedDialog, final boolean isNeedNoNetworkToast) {
			super(context, isNeedDialog, isNeedNoNetworkToast);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String memberId = EzBuySharePreference.getInstance().getMemberId();
			nameValuePairs.add(new BasicNameValuePair("MemberID", memberId));

			String action = "http://gateway.example/App/Member/LogOut";
			return WebUtility.getDataFromGatewayPost(action, nameValuePairs);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// Both the ezbuy and facebook account types end in LogoutFB, and the ezbuy branch also
			// calls the Facebook logout before it. Any other type, such as googleplus, skips the
			// Facebook steps and only clears the login flag.
			String type = EzBuySharePreference.getInstance().getAccountType();
			if (type.equals(EzBuyConstants.AcountType.ezbuy)) {
				LoginManager.getInstance().logOut();
				LogoutFB();
			} else {
				if (EzBuySharePreference.getInstance().getAccountType().equals(EzBuyConstants.AcountType.facebook)) {
					LogoutFB();
				}
			}
			EzBuySharePreference.getInstance().setLoginStatus(false);

			Intent intent = new Intent();
			intent.setClass(ProfileActivity.this, LoginActivity.class);
			// CLEAR_TOP reuses an existing LoginActivity in the task and drops the screens above
			// it. finish then closes this screen as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
		}

	}

	/**
	 * Fetches the member information only to read its "Version" field for the upgrade check.
	 */
	private class GetAppVersionTask extends WebServiceTask {

		public GetAppVersionTask(final Context context, final boolean isNeedDialog, final boolean isNeedNoNetworkToast) {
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
			// mResult is a field inherited from WebServiceTask and is replaced on every run.
			mResult = new WebServiceResult(result);
			if (null == mResult) {
				// 解析錯誤
				UiUtility.showToast(ProfileActivity.this, getString(R.string.toast_api_error));
			} else {
				// Only a pass code leads to the version comparison. Other codes show the server's
				// message when it has one and otherwise do nothing.
				if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {
					String serverVersion = Utility.getStringFromJSonObject(Utility.getJSONObject(mResult.getResultData()), "Version");

					checkCanAppUpgrade(serverVersion);

				} else {
					if (!TextUtils.isEmpty(mResult.getResultMessage())) {
						UiUtility.showToast(ProfileActivity.this, mResult.getResultMessage());
					}
				}
			}

		}

	}

	@Override
	protected int setContentView() {
		return R.layout.activity_profile;
	}

	@Override
	protected void getExtras() {
	}

	@Override
	protected void findViews() {
		mTvMail = (TextView) findViewById(R.id.tv_mail);
		mTvMail.setText(EzBuySharePreference.getInstance().getAccount());
		mTvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);

		findViewById(R.id.ll_password).setOnClickListener(mOnClickListener);
		findViewById(R.id.ll_phone).setOnClickListener(mOnClickListener);
		findViewById(R.id.ll_group_default_setting).setOnClickListener(mOnClickListener);
		findViewById(R.id.ll_teach).setOnClickListener(mOnClickListener);
		findViewById(R.id.ll_version).setOnClickListener(mOnClickListener);
		findViewById(R.id.ll_response).setOnClickListener(mOnClickListener);
		findViewById(R.id.ll_setting).setOnClickListener(mOnClickListener);
		findViewById(R.id.ll_logout).setOnClickListener(mOnClickListener);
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

		mAQuery = new AQuery(this);

		String type = EzBuySharePreference.getInstance().getAccountType();
		// A stored image URL is used only for facebook and googleplus accounts. An empty URL keeps
		// the layout's default image. AQuery caches the picture in memory and on disk and uses
		// logo_ezbuy_noimg as its fallback.
		if (type.equals(EzBuyConstants.AcountType.facebook) || type.equals(EzBuyConstants.AcountType.googleplus)) {
			String url = EzBuySharePreference.getInstance().getProfileImage();
			if (!TextUtils.isEmpty(url)) {
				mAQuery.id(R.id.iv_pic).image(url, true, true, 0, R.drawable.logo_ezbuy_noimg, null, AQuery.FADE_IN);
			}
		}

		showUI();
	}

	/**
	 * Cancelling both tasks stops their onPostExecute from running after the screen is gone, so a
	 * late result cannot toast, open a dialog or start LoginActivity.
	 */
	@Override
	protected void onDestroy() {

		if (mGetAppVersionTask != null) {
			mGetAppVersionTask.cancel(true);
		}

		if (mLogoutTask != null) {
			mLogoutTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Formats the installed versionName into the profile_version_current text. If the package
	 * lookup fails, the view keeps its layout text.
	 */
	private void showUI() {
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			String versionText = String.format(getString(R.string.profile_version_current), version);
			mTvCurrentVersion.setText(versionText);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares only the first two dot-separated numbers of each version. Example: server "2.3"
	 * against app "2.1.5" gives equal majors and 3 > 1, so the upgrade dialog opens. Server "2.1"
	 * against the same app gives the cannot-upgrade toast, because the third part is ignored. If
	 * either string is empty, it returns without any message.
	 */
	private void checkCanAppUpgrade(final String serverVersion) {

		String appVersion = "";
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(appVersion)) {
			return;
		}

		try {

			// split takes a regex, so the dot is escaped. A version with no dot gives one element,
			// and reading index 1 throws. A part that is not a number makes parseInt throw. Both
			// cases fall to the last catch and show the check-error toast.
			String[] arrayServerVersion = serverVersion.split("\\.");
			String[] arrayAppVersion = appVersion.split("\\.");

			// Server
			int serverVersion1 = Integer.parseInt(arrayServerVersion[0]);
			int serverVersion2 = Integer.parseInt(arrayServerVersion[1]);

			// App
			int appVersion1 = Integer.parseInt(arrayAppVersion[0]);
			int appVersion2 = Integer.parseInt(arrayAppVersion[1]);

			// 判斷是否能更新
			if (serverVersion1 > appVersion1) {
				UiUtility.showDialogTwoButton(ProfileActivity.this, getString(R.string.app_can_upgrade), getString(R.string.ok), getString(R.string.close),
						mAppUpgradeClickListener);
			} else if (serverVersion1 == appVersion1) {
				if (serverVersion2 > appVersion2) {
					UiUtility.showDialogTwoButton(ProfileActivity.this, getString(R.string.app_can_upgrade), getString(R.string.ok), getString(R.string.close),
							mAppUpgradeClickListener);
				} else {
					UiUtility.showToast(ProfileActivity.this, R.string.app_cannot_upgrade);
				}
			} else {
				UiUtility.showToast(ProfileActivity.this, R.string.app_cannot_upgrade);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			UiUtility.showToast(ProfileActivity.this, R.string.app_check_upgrade_error);
		} catch (Exception e) {
			e.printStackTrace();
			UiUtility.showToast(ProfileActivity.this, R.string.app_check_upgrade_error);
		}

	}

	/**
	 * Initializes the Facebook SDK and logs out locally. It then sends an asynchronous DELETE to
	 * the permissions graph path with the current access token. A response with an error is only
	 * logged. A response without one finishes this activity. A null response does nothing.
	 */
	private void LogoutFB() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		LoginManager.getInstance().logOut();

		/* make the API call */
		GraphRequest delPermRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/{user-id}/permissions/", null, HttpMethod.DELETE,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						/* handle the result */
						if (response != null) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e("TAG", error.toString());
							} else {
								finish();
							}

						}

					}
				});
		Log.d("TAG", "Executing revoke permissions with graph path" + delPermRequest.getGraphPath());
		delPermRequest.executeAsync();
	}
}
