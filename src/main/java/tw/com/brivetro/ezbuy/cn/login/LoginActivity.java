/*
 * Signs a member in by one of three routes: a typed account and password, a Facebook account, or a
 * Google+ account. Each route ends in LoginTask, which posts the account, an optional password,
 * the stored DXID and the account type to the gateway's login endpoint. The social routes first
 * get an email from the provider and send it with an empty password: Facebook through a Graph
 * request after its result returns to onActivityResult, and Google+ through the Plus account name
 * once GoogleApiClient connects. A pass reply is saved to EzBuySharePreference, the push token is
 * refreshed and GroupListActivity replaces this screen, while a needSmsVerify reply opens a code
 * dialog whose SmsVerifyTask finishes the same way. Each of the three task fields holds at most
 * one running request, cancelled before a new one starts and when the activity is destroyed.
 */
package tw.com.brivetro.ezbuy.cn.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushConfig;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.UiUtility;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceTask;

/**
 * The activity's own onClick is empty; findViews wires every clickable view to mOnClickListener
 * instead.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startResolutionForResult so that onActivityResult can tell a Google sign-in
     * resolution result apart from the Facebook login result.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private EditText mEtAccount, mEtPassword;
    /**
     * Latest login request. SmsVerifyTask reads its accountType after a needSmsVerify reply, so
     * this must still be the request that produced that reply.
     */
    private LoginTask mLoginTask;
    private SmsVerifyTask mSmsVerifyTask;
    private ForgetPasswordTask mForgetPasswordTask;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog mConnectionProgressDialog;
    /**
     * Last GoogleApiClient failure that has a resolution. While null, resolveSignInError just
     * calls connect.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Used for the Graph request in onActivityResult. It is seeded from the SDK's current token in
     * onCreate and replaced on each successful Facebook login.
     */
    private AccessToken mFacebookAccessToken;
    private CallbackManager mFacebookCallbackManager;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Runs before the switch, so the keyboard is hidden even for ids that fall through to
            // default.
            UiUtility.hideKeyboard(LoginActivity.this);

            switch (view.getId()) {

                case R.id.btn_login:
                    // A typed login is always of the ezbuy type and goes through the same
                    // startLoginTask as the social logins.
                    if (checkLoginInputValid()) {
                        startLoginTask(mEtAccount.getText().toString(), mEtPassword.getText().toString(),
                                EzBuyConstants.AcountType.ezbuy);
                    }
                    break;

                case R.id.tv_forget_password:
                    // A reset request needs only the account field; the password box is not read
                    // here.
                    if (checkForgetPasswordInputValid()) {
                        startForgetPasswordTask(mEtAccount.getText().toString());
                    }
                    break;

                case R.id.tv_register:

                    Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(registerIntent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;

                case R.id.ll_facebook:

                    // The email permission is requested because the login that follows is keyed on
                    // the email field of the Graph request made in onActivityResult.
                    List<String> permissionNeeds = Arrays.asList("public_profile", "email");

                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, permissionNeeds);

                    break;

                case R.id.ll_googleplus:

                    // When no connection is under way, the progress dialog is shown first, because
                    // resolveSignInError does nothing unless that dialog is showing. While a
                    // connection is already in progress, the default account is cleared and the
                    // client is reconnected, so the next connect does not reuse the previously
                    // chosen account.
                    if (!mGoogleApiClient.isConnecting()) {
                        mConnectionProgressDialog.show();
                        resolveSignInError();
                    } else {
                        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient.connect();
                    }

                    break;

                case R.id.btn_googleplus_signout:

                    // Sign-out acts only on a connected client. It clears the default account and
                    // reconnects at once.
                    if (mGoogleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient.connect();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // Only the token is kept here. This runs from
            // mFacebookCallbackManager.onActivityResult, before the Graph request in
            // onActivityResult is built, so that request already sees the new token.
            mFacebookAccessToken = loginResult.getAccessToken();

        }

        // Cancel and error leave the screen unchanged and show no message.
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    private GoogleApiClient.ConnectionCallbacks mConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            // Dismissed on every connect, including connects started by onConnectionSuspended,
            // sign-out or a resolution result.
            mConnectionProgressDialog.dismiss();

            try {
                // If there is no current person, the handler ends without logging in.
                if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

                    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                    // A profile without a picture still signs in.
                    if (currentPerson.getImage() != null) {
                        String imageUrl = currentPerson.getImage().getUrl();
                        // Drops the last two characters of the image URL and appends 200, so a URL
                        // ending in 50 ends in 200 instead. A URL shorter than two characters
                        // throws here, and the catch below then skips the login.
                        imageUrl = imageUrl.substring(0, imageUrl.length() - 2) + "200";
                        EzBuySharePreference.getInstance().setProfileImage(imageUrl);
                    }

                    // The account name is the signed-in email. It becomes the login account with
                    // an empty password, which LoginTask leaves out of the request.
                    String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

                    if (!TextUtils.isEmpty(email)) {
                        startLoginTask(email, "", EzBuyConstants.AcountType.googleplus);
                    } else {
                        UiUtility.showToast(LoginActivity.this, R.string.toast_email_empty);
                    }

                }

            } catch (Exception e) {
                // Any exception from the Plus calls is only printed; the user stays on this
                // screen.
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Reconnects straight away after a suspension.
            mGoogleApiClient.connect();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

            // With no resolution, Play services shows its own error dialog. With one, the result
            // is stored, and resolveSignInError starts the resolution only if the user has already
            // tapped sign-in and the progress dialog is showing.
            if (!connectionResult.hasResolution()) {

                GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), LoginActivity.this, 0).show();
            } else {
                // store the ConnectionResult so that we can use it later when the user clicks 'sign-in'
                mConnectionResult = connectionResult;

                // resolve the sign-in errors
                resolveSignInError();
            }
        }
    };

    @Override
    protected int setContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void getExtras() {

    }

    @Override
    protected void findViews() {

        // Every clickable view below shares mOnClickListener, which dispatches on the view id.
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mEtPassword = (EditText) findViewById(R.id.et_password);

        findViewById(R.id.tv_forget_password).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_register).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_login).setOnClickListener(mOnClickListener);
        findViewById(R.id.ll_facebook).setOnClickListener(mOnClickListener);
        findViewById(R.id.ll_googleplus).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_googleplus_signout).setOnClickListener(mOnClickListener);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A member already marked as logged in skips the form: the push token is refreshed and
        // GroupListActivity is opened, which also finishes this activity. The setup below still
        // runs in this same call.
        if (EzBuySharePreference.getInstance().getLoginStatus()) {

            startUpdateTokenTask();

            enterToNextPage();
        }

        mFacebookAccessToken = AccessToken.getCurrentAccessToken();

        // The callback manager must exist before any Facebook login starts, since onActivityResult
        // forwards every result to it.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, mFacebookCallback);

        // The client is built but not connected here. Connecting starts from a sign-in click, a
        // resolution result or a suspension.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).addConnectionCallbacks(mConnectionCallback)
                .addOnConnectionFailedListener(mConnectionFailedListener).build();

        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage(getString(R.string.dialog_content_sign_in));

    }

    @Override
    protected void onStart() {

        // The Facebook SDK is initialised on every start, before the base class's onStart runs.
        FacebookSdk.sdkInitialize(getApplicationContext());

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with deactivateApp in onPause, so Facebook app events track when this screen is
        // in the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {

        AppEventsLogger.deactivateApp(this);

        super.onPause();
    }

    @Override
    protected void onStop() {

        // Disconnects on stop; a later sign-in click or resolution result connects again.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Cancelling with interruption means AsyncTask calls onCancelled instead of onPostExecute,
        // so a late reply cannot toast, save data or start activities from a destroyed screen.
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }
        if (mSmsVerifyTask != null) {
            mSmsVerifyTask.cancel(true);
        }
        if (mForgetPasswordTask != null) {
            mForgetPasswordTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBackPressed() {
        // finishAffinity also closes every activity below this one in the task, so Back leaves the
        // app rather than returning to an earlier screen.
        super.onBackPressed();
        finish();
        finishAffinity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs first, so mFacebookCallback.onSuccess has already stored the new token when
        // the Graph request below reads it.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        // The Facebook login request code comes from the SDK's offset table. Only a RESULT_OK
        // result starts the Graph request, so a cancelled Facebook login does nothing more.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            if (resultCode == RESULT_OK) {

                GraphRequest request = GraphRequest.newMeRequest(mFacebookAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // The id builds a large profile-picture address that is stored as the
                        // profile image. The trimmed email becomes the login account, and an empty
                        // one only shows a toast.
                        String faceId = Utility.getStringFromJSonObject(object, "id").trim();
                        String imageUrl = String.format("http://graph.facebook.com/%s/picture?type=large", faceId);
                        EzBuySharePreference.getInstance().setProfileImage(imageUrl);

                        String email = Utility.getStringFromJSonObject(object, "email").trim();

                        if (!TextUtils.isEmpty(email)) {
                            startLoginTask(email, "", EzBuyConstants.AcountType.facebook);
                        } else {
                            UiUtility.showToast(LoginActivity.this, R.string.toast_email_empty);
                        }

                    }
                });

                // Asks only for email and id, the two fields read in the callback above.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email,id");
                request.setParameters(parameters);
                request.executeAsync();

            }
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            // RESULT_OK clears the stored failure, so the next resolveSignInError connects instead
            // of running the resolution again. Any other result dismisses the dialog, which also
            // stops resolveSignInError from acting until sign-in is tapped again. Either way the
            // client reconnects unless it is already connecting.
            if (resultCode == RESULT_OK) {
                mConnectionResult = null;
            } else {
                mConnectionProgressDialog.dismiss();
            }

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Acts only while the sign-in progress dialog is showing, which means the user has tapped
     * sign-in. With a stored resolvable failure it launches the resolution, whose outcome returns
     * to onActivityResult under REQUEST_CODE_RESOLVE_ERR; with none stored it simply connects. If
     * sending the resolution intent fails, it connects again to get a fresh ConnectionResult.
     */
    private void resolveSignInError() {
        if (mConnectionProgressDialog.isShowing()) {
            // The user has already clicked 'sign-in' so we attempt to resolve all
            // errors until the user is signed in, or they cancel.

            if (mConnectionResult != null) {
                if (mConnectionResult.hasResolution()) {
                    try {
                        mConnectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                    } catch (IntentSender.SendIntentException e) {
                        // The intent was canceled before it was sent.  Return to the default
                        // state and attempt to connect to get an updated ConnectionResult.
                        mGoogleApiClient.connect();
                    }
                }
            } else {
                mGoogleApiClient.connect();
            }

        }
    }

    /**
     * Only the OK button acts. The dialog's text becomes the SMS code for SmsVerifyTask, and any
     * verification still running is cancelled first.
     */
    private UiUtility.DialogOnClickListenerWithEditText mSmsVerifyClickListener = new UiUtility.DialogOnClickListenerWithEditText(new UiUtility.DialogOnClickListenerWithEditText.DialogOnClickListenerCallBack() {
        @Override
        public void onClick(DialogInterface dialog, int which, EditText etContent) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    UiUtility.hideKeyboard(LoginActivity.this);

                    if (mSmsVerifyTask != null) {
                        mSmsVerifyTask.cancel(true);
                    }
                    mSmsVerifyTask = new SmsVerifyTask(LoginActivity.this, true, true);
                    mSmsVerifyTask.execute(etContent.getText().toString());
                    break;
                default:
                    break;
            }
        }
    });

    /**
     * Replaces any reset request that is still running.
     */
    private void startForgetPasswordTask(String account) {

        if (mForgetPasswordTask != null) {
            mForgetPasswordTask.cancel(true);
        }

        mForgetPasswordTask = new ForgetPasswordTask(this, true, true);
        mForgetPasswordTask.execute(account);
    }

    /**
     * Unlike the login check, an empty account is reported in a one-button dialog rather than a
     * toast.
     */
    private boolean checkForgetPasswordInputValid() {

        boolean result = true;

        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {

            UiUtility.showDialogOneButton(LoginActivity.this, getResources().getString(R.string.toast_account_empty));

            result = false;
        }
        return result;
    }

    /**
     * The account is checked first, so with both fields empty only the account message appears.
     */
    private boolean checkLoginInputValid() {

        boolean result = false;

        if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
            UiUtility.showToast(this, getResources().getString(R.string.toast_account_empty));
        } else if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            UiUtility.showToast(this, getResources().getString(R.string.toast_password_empty));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Opens the group list of the ezbuy group type. CLEAR_TOP removes anything stacked above an
     * existing GroupListActivity, and finish removes this screen so Back from the list does not
     * return here.
     */
    private void enterToNextPage() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(thisActivity(), GroupListActivity.class);

        bundle.putInt("EXTRAS_GO_GROUP_TYPE", EzBuyConstants.GroupType.ezbuyGroup);
        intent.putExtras(bundle);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Copies MemberID, PhoneNumber, Account and DXID from the gateway data and then sets the login
     * status to true, which onCreate checks on the next launch to skip this screen. The stored
     * DXID is sent with each later login.
     */
    private void saveLoginSuccessData(JSONObject jsonObject, String accountType) {
        String memberID = Utility.getStringFromJSonObject(jsonObject, "MemberID");
        String phone = Utility.getStringFromJSonObject(jsonObject, "PhoneNumber");
        String account = Utility.getStringFromJSonObject(jsonObject, "Account");
        String DXID = Utility.getStringFromJSonObject(jsonObject, "DXID");

        EzBuySharePreference.getInstance().setAccount(account);
        EzBuySharePreference.getInstance().setMemberId(memberID);
        EzBuySharePreference.getInstance().setPhone(phone);
        EzBuySharePreference.getInstance().setDXID(DXID);
        EzBuySharePreference.getInstance().setLoginStatus(true);
        EzBuySharePreference.getInstance().setAccountType(accountType);

    }

    /**
     * Starting a new login cancels the one in flight, so only the latest request can save data or
     * navigate.
     */
    private void startLoginTask(String account, String password, String accountType) {

        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }

        mLoginTask = new LoginTask(this, true, true);
        mLoginTask.execute(account, password, accountType);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts the account to the password-reset endpoint. A pass reply shows a success dialog,
     * invalid shows the server message in a dialog, and any other code shows it as a toast; an
     * empty message shows nothing.
     */
    private class ForgetPasswordTask extends WebServiceTask {

        public ForgetPasswordTask(Context mContext, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
            super(mContext, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected String doInBackground(String... item) {

            String account = item[0];

            ArrayList<NameValuePair> value = new ArrayList<NameValuePair>();

            value.add(new BasicNameValuePair("Account", account));
            return WebUtility.getDataFromGatewayPost(
                    "http://app-gateway.example/App/Member/ForgetPassword", value);
        }

        @Override
        protected void onPostExecute(String webResultData) {
            super.onPostExecute(webResultData);

            mResult = new WebServiceResult(webResultData);

            if (mResult == null) {
                UiUtility.showToast(LoginActivity.this, getString(R.string.toast_api_error));
            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {

                UiUtility.showDialogOneButton(LoginActivity.this, getString(R.string.dialog_content_forget_password_send_success));

            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.invalid) {

                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showDialogOneButton(LoginActivity.this, mResult.getResultMessage());
                }


            } else {

                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(LoginActivity.this, mResult.getResultMessage());
                }

            }

        }
    }

    /**
     * Sends the typed SMS code together with the MemberID, the push token and the OS name. A pass
     * reply is handled like a successful login, and any other reply toasts the server message if
     * there is one.
     */
    private class SmsVerifyTask extends WebServiceTask {

        public SmsVerifyTask(Context mContext, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
            super(mContext, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... item) {

            String smsCode = item[0];

            ArrayList<NameValuePair> value = new ArrayList<NameValuePair>();

            // The MemberID is read from preferences, where LoginTask saves it before it opens the
            // code dialog.
            String memberId = EzBuySharePreference.getInstance().getMemberId();
            value.add(new BasicNameValuePair("MemberID", memberId));
            value.add(new BasicNameValuePair("SecurityCode", smsCode));

            String pushToken = LitePushConfig.getInstance(LoginActivity.this).getPushToken();

            value.add(new BasicNameValuePair("Token", pushToken));
            value.add(new BasicNameValuePair("OS", "android"));

            return WebUtility.getDataFromGatewayPost("http://app-gateway.example/App/Member/Verification", value);
        }

        @Override
        protected void onPostExecute(String webResultData) {
            super.onPostExecute(webResultData);

            mResult = new WebServiceResult(webResultData);

            if (mResult == null) {
                UiUtility.showToast(LoginActivity.this, getString(R.string.toast_api_error));
            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {

                JSONObject jsonObject = Utility.getJSONObject(mResult.getResultData());

                // The account type comes from the latest LoginTask, the one whose needSmsVerify
                // reply opened the code dialog.
                saveLoginSuccessData(jsonObject, mLoginTask.accountType);

                startUpdateTokenTask();

                UiUtility.showToast(LoginActivity.this, getString(R.string.toast_login_success));

                enterToNextPage();

            } else {
                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(LoginActivity.this, mResult.getResultMessage());
                }
            }
        }
    }

    /**
     * account and accountType are kept as fields, set in doInBackground, so that onPostExecute and
     * SmsVerifyTask can read them after the request has finished.
     */
    private class LoginTask extends WebServiceTask {
        private String account;
        private String accountType;

        public LoginTask(Context mContext, boolean isNeedDialog, boolean isNeedNoNetworkToast) {
            super(mContext, isNeedDialog, isNeedNoNetworkToast);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... item) {

            account = item[0];
            String password = item[1];
            accountType = item[2];

            ArrayList<NameValuePair> value = new ArrayList<NameValuePair>();

            value.add(new BasicNameValuePair("ActionType", "2"));

            value.add(new BasicNameValuePair("Account", account));

            // Social logins pass an empty password, so the Password field is left out for them.
            // Typed logins always include it, because checkLoginInputValid rejects an empty
            // password.
            if (!TextUtils.isEmpty(password)) {
                value.add(new BasicNameValuePair("Password", password));
            }

            // The DXID saved by the last successful login, sent on every attempt.
            String DXID = EzBuySharePreference.getInstance().getDXID();

            value.add(new BasicNameValuePair("DXID", DXID));

            value.add(new BasicNameValuePair("AccountType", accountType));

            return WebUtility.getDataFromGatewayPost("http://app-gateway.example/App/Member/LogIn", value);
        }

        @Override
        protected void onPostExecute(String webResultData) {
            super.onPostExecute(webResultData);

            mResult = new WebServiceResult(webResultData);

            if (mResult == null) {
                UiUtility.showToast(LoginActivity.this, getString(R.string.toast_api_error));
            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.pass) {

                JSONObject jsonObject = Utility.getJSONObject(mResult.getResultData());

                saveLoginSuccessData(jsonObject, accountType);

                startUpdateTokenTask();

                UiUtility.showToast(LoginActivity.this, getString(R.string.toast_login_success));

                enterToNextPage();

            } else if (mResult.getResultCode() == EzBuyConstants.GatewayResult.needSmsVerify) {

                // The MemberID in this reply is saved now because SmsVerifyTask reads it from
                // preferences and not from this task.
                String memberID = Utility.getStringFromJSonObject(Utility.getJSONObject(mResult.getResultData()), "MemberID");
                EzBuySharePreference.getInstance().setMemberId(memberID);

                // A non-empty server message triggers only the fixed send-SMS string; the message
                // text itself is not shown.
                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(LoginActivity.this, R.string.dialog_content_send_sms);
                }

                // Opens the code-entry dialog with OK and Cancel buttons, handled by
                // mSmsVerifyClickListener.
                UiUtility.showDialogTwoButtonWithEditText(
                        LoginActivity.this,
                        null,
                        getString(R.string.dialog_content_input_verification_id),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        mSmsVerifyClickListener,
                        false);

            } else if (accountType.equals(EzBuyConstants.AcountType.ezbuy)) {
                // A failed typed login shows the server message, if there is one, and stays on
                // this screen.
                if (!TextUtils.isEmpty(mResult.getResultMessage())) {
                    UiUtility.showToast(LoginActivity.this, mResult.getResultMessage());
                }
            } else if (accountType.equals(EzBuyConstants.AcountType.facebook) || accountType.equals(EzBuyConstants.AcountType.googleplus)) {

                // A social login that gets any other reply opens VerifyActivity with the email and
                // account type. This activity is not finished, so it stays underneath.
                Intent intent = new Intent(LoginActivity.this, VerifyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("EXTRAS_ACCOUNT", account);
                bundle.putString("EXTRAS_ACCOUNT_TYPE", accountType);
                intent.putExtras(bundle);

                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        }
    }
}
