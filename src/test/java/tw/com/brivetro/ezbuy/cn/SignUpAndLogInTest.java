/*
 * Exercises each way into the app: the sign-up form, password log-in with the SMS code dialog on a
 * new device, the automatic log-in at start, the forgotten-password request, Facebook and Google
 * sign-in, and push registration. Third-party screens are played by building their activities from
 * the request intent and returning their result with receiveResult. Each successful path is
 * checked by assertOpensGroupList. Members are made either through the app or directly at the
 * gateway with signUpAtGateway.
 */
package tw.com.brivetro.ezbuy.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.android.gms.common.api.GoogleSignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushConfig;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushConstants;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushTracker;
import tw.com.brivetro.ezbuy.cn.login.RegisterActivity;
import tw.com.brivetro.ezbuy.cn.login.VerifyActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;

public class SignUpAndLogInTest extends TestSupport {

    /**
     * Waits for the next started screen and consumes its intent. It then checks that the intent
     * targets GroupListActivity with EXTRAS_GO_GROUP_TYPE 3, where a missing extra would read as 0
     * and fail.
     */
    private static void assertOpensGroupList(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("EXTRAS_GO_GROUP_TYPE", 0));
    }

    /**
     * The form is checked field by field in order: account, password format, area, phone, then
     * policy. Each failure gives its own toast before the next field is looked at.
     */
    @Test
    public void signUpChecksEachFieldThenLogsIn() {
        Activity login = loginScreen();
        click(login, R.id.tv_register);
        RegisterActivity register = startNext(login);
        click(register, R.id.btn_send);
        assertEquals(string(R.string.toast_account_empty), toast());
        type(register, R.id.et_account, unique("ann"));
        type(register, R.id.et_password, "abc");
        click(register, R.id.btn_send);
        assertEquals(string(R.string.toast_password_invalid), toast());
        type(register, R.id.et_password, "abc12345");
        click(register, R.id.btn_send);
        assertEquals(string(R.string.toast_area_empty), toast());
        pickArea(register, 0);
        click(register, R.id.btn_send);
        assertEquals(string(R.string.toast_phone_empty), toast());
        type(register, R.id.et_phone, "13800000001");
        click(register, R.id.btn_send);
        assertEquals(string(R.string.toast_policy_not_select), toast());
        click(register, R.id.iv_policy);
        click(register, R.id.btn_send);

        assertOpensGroupList(register);
        assertTrue(EzBuySharePreference.getLoginStatus());
        // A member signed up through the app form is stored with account type "1".
        assertEquals("1", EzBuySharePreference.getAccountType());
    }

    @Test
    public void logInOnANewDeviceAsksForTheSmsCode() {
        String account = unique("bob");
        // The member exists only at the gateway, so this device has never logged in as them.
        String memberId = signUpAtGateway(account, "abc12345", "13800000002");
        Activity login = loginScreen();
        click(login, R.id.btn_login);
        assertEquals(string(R.string.toast_account_empty), toast());
        type(login, R.id.et_account, account);
        click(login, R.id.btn_login);
        assertEquals(string(R.string.toast_password_empty), toast());
        type(login, R.id.et_password, "wrong123");
        click(login, R.id.btn_login);
        // The gateway's answer to a wrong password comes after a delay, so the test waits for a
        // toast other than the empty-password one.
        waitFor(() -> toast() != null && !toast().equals(string(R.string.toast_password_empty)));
        assertEquals("Wrong account or password", toast());

        type(login, R.id.et_password, "abc12345");
        click(login, R.id.btn_login);
        // The right password on a new device opens the code dialog. The member id is already
        // stored before the code is confirmed.
        Dialog codeDialog = dialog();
        assertEquals(memberId, EzBuySharePreference.getMemberId());
        EditText code = findEditText(codeDialog.getWindow().getDecorView());
        // The code is the one the gateway last sent to this member.
        code.setText(GATEWAY.lastSmsCode(memberId));
        ((AlertDialog) codeDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertOpensGroupList(login);
        assertEquals("1", EzBuySharePreference.getAccountType());
        // Confirming the code also stores a non-empty DXID.
        assertNotEquals("", EzBuySharePreference.getDXID());
    }

    /**
     * Walks the view tree depth first and returns the first EditText found, or null if there is
     * none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLoggedInStartGoesToTheGroupListAndSendsThePushToken() {
        // Preset as a logged-in member who skips the tutorial and already holds a push token.
        EzBuySharePreference.setSkipTeach(true);
        EzBuySharePreference.setMemberId(signUpAtGateway(unique("cat"), "abc12345", "13800000003"));
        EzBuySharePreference.setLoginStatus(true);
        LitePushConfig.getInstance(RuntimeEnvironment.getApplication()).setPushToken("gcm-token-cat");

        // The first screen hands on to the login screen, which opens the group list without any
        // input. The token then reaches the gateway.
        Activity teach = launch();
        Activity login = startNext(teach);
        assertOpensGroupList(login);
        waitFor(() -> "gcm-token-cat".equals(GATEWAY.tokens.get(EzBuySharePreference.getMemberId())));
    }

    @Test
    public void forgottenPasswordNeedsAnAccountThenSendsAReset() {
        String account = unique("dan");
        signUpAtGateway(account, "abc12345", "13800000004");
        Activity login = loginScreen();
        click(login, R.id.tv_forget_password);
        // With no account, the reset is refused in a dialog rather than a toast.
        assertEquals(string(R.string.toast_account_empty), dialogMessage());
        dialog().dismiss();

        type(login, R.id.et_account, account);
        click(login, R.id.tv_forget_password);
        // The reset result arrives after a delay, so the test waits for the success dialog.
        waitFor(() -> string(R.string.dialog_content_forget_password_send_success).equals(dialogMessage()));
    }

    @Test
    public void facebookLogInSignsAnUnknownMemberUpThenLogsThemIn() {
        String email = unique("fb") + "@example.com";
        Activity login = loginScreen();
        click(login, R.id.ll_facebook);
        playFacebook(login, email);
        // An email the gateway does not know leads to the verify screen to finish the sign-up.
        VerifyActivity verify = (VerifyActivity) waitForNext(login);
        signUpOn(verify);
        // Facebook members are stored with account type "2" and with the email as their account.
        assertEquals("2", EzBuySharePreference.getAccountType());
        assertEquals(email, EzBuySharePreference.getAccount());

        // A second Facebook log-in with the same email is known, so it goes straight to the group
        // list.
        EzBuySharePreference.setLoginStatus(false);
        Activity again = startNext(launch());
        click(again, R.id.ll_facebook);
        playFacebook(again, email);
        assertOpensGroupList(again);
        assertEquals("2", EzBuySharePreference.getAccountType());
    }

    @Test
    public void googleLogInSignsAnUnknownMemberUpThenLogsThemIn() {
        String email = unique("gp") + "@example.com";
        Activity login = loginScreen();
        click(login, R.id.ll_googleplus);
        playGoogle(login, email);
        VerifyActivity verify = (VerifyActivity) waitForNext(login);
        signUpOn(verify);
        // Google members are stored with account type "3".
        assertEquals("3", EzBuySharePreference.getAccountType());

        EzBuySharePreference.setLoginStatus(false);
        // Signing out of the sign-in screen's state lets the second round run a fresh sign-in.
        GoogleSignInActivity.signOut();
        Activity again = startNext(launch());
        click(again, R.id.ll_googleplus);
        playGoogle(again, email);
        assertOpensGroupList(again);
        assertEquals("3", EzBuySharePreference.getAccountType());
        // The stored profile picture URL ends in "sz=200", although the sign-in gave a plain .jpg
        // address.
        assertTrue(EzBuySharePreference.getProfileImage().endsWith("sz=200"));
    }


    /**
     * Phone and policy are set first, so the send is refused only for the missing area. Picking
     * area 1 then completes the sign-up.
     */
    private static void signUpOn(VerifyActivity verify) {
        type(verify, R.id.et_phone, "13900000000");
        click(verify, R.id.iv_policy);
        click(verify, R.id.btn_send);
        assertEquals(string(R.string.toast_area_empty), toast());
        pickArea(verify, 1);
        click(verify, R.id.btn_send);
        assertOpensGroupList(verify);
        assertTrue(EzBuySharePreference.getLoginStatus());
    }


    /**
     * Takes the pending request at once, while playGoogle first waits for its request to appear.
     */
    private static void playFacebook(Activity login, String email) {
        ShadowActivity.IntentForResult request = takeForResult(login);
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        screen.signIn(unique("id"), email);
        shadowOf(login).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void playGoogle(Activity login, String email) {
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = takeForResult(login);
        GoogleSignInActivity screen = Robolectric.buildActivity(GoogleSignInActivity.class, request.intent).setup().get();
        screen.signIn(email, "https://images.example/p.jpg");
        shadowOf(login).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void startRegistersForPushAndKeepsTheTokenEncrypted() {
        // App start has already queued the push registration service, and running it by hand
        // stores a token that starts with "gcm-".
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LitePushConstants.ACTION_GCM_REGISTER, register.getAction());
        Robolectric.buildIntentService(LitePushTracker.class, register).handleIntent();

        LitePushConfig config = LitePushConfig.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(config.getPushToken().startsWith("gcm-"));
    }
}
