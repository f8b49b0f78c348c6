/*
 * Runs end-to-end Robolectric tests of the profile area. Each test signs a fresh member up through
 * the app with a unique account and its own phone number, opens ProfileActivity from the group
 * list, and drives one sub-screen. It then checks what the screen shows and what the stubbed
 * GATEWAY or EzBuySharePreference kept. Some tests reopen a screen to prove that a value is read
 * back rather than held in the view. Tests that change GATEWAY.appVersion put "1.0" back in
 * finally. The private setTime and text helpers work on the nested time-picker and pickup-place
 * views.
 */
package tw.com.brivetro.ezbuy.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleSignInActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tw.com.brivetro.ezbuy.cn.group.create.CreateGroupActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushConfig;
import tw.com.brivetro.ezbuy.cn.login.LoginActivity;
import tw.com.brivetro.ezbuy.cn.login.VerifyActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.profile.ChangePasswordActivity;
import tw.com.brivetro.ezbuy.cn.profile.ChangePhoneActivity;
import tw.com.brivetro.ezbuy.cn.profile.GroupDefaultSettingActivity;
import tw.com.brivetro.ezbuy.cn.profile.ProfileActivity;
import tw.com.brivetro.ezbuy.cn.profile.RemittanceSettingActivity;
import tw.com.brivetro.ezbuy.cn.profile.ResponseActivity;
import tw.com.brivetro.ezbuy.cn.teach.TeachActivity;

public class ProfileTest extends ProfileSupport {

    @Test
    public void profileShowsTheAccountTheVersionAndTheGooglePicture() throws Exception {
        // Google's picture host: a 37x23 picture
        BufferedImage image = new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB);
        // The picture is encoded to PNG in memory so the local host can serve its exact bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // picture URL.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG with status 200 and its exact length, so the URL's file
        // name does not matter.
        host.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        host.start();
        try {
            String email = unique("gp") + "@example.com";
            Activity login = loginScreen();
            click(login, R.id.ll_googleplus);
            // The Google sign-in screen is started for a result after a delay, so the test waits
            // until the request appears.
            waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
            // The same start is also taken off the plain started-activity queue, so
            // waitForNext(login) later finds the verify screen rather than the sign-in request.
            shadowOf(login).getNextStartedActivity();
            GoogleSignInActivity google = Robolectric.buildActivity(GoogleSignInActivity.class, request.intent).setup().get();
            google.signIn(email, "http://127.0.0.1:" + host.getAddress().getPort() + "/me.png");
            // The sign-in screen's result is handed back to the login screen, as the platform
            // would do when it finishes.
            shadowOf(login).receiveResult(request.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
            VerifyActivity verify = waitForNext(login);
            settle();
            // An unknown Google member lands on the verify screen, which needs a phone, an area
            // and the policy before sending completes the sign-up.
            type(verify, R.id.et_phone, "13900000011");
            pickArea(verify, 0);
            click(verify, R.id.iv_policy);
            click(verify, R.id.btn_send);
            GroupListActivity list = waitForNext(verify);

            ProfileActivity profile = openProfile(list);
            assertEquals(email, text(profile, R.id.tv_mail));
            // The current version line is formatted with the installed version, "1.0".
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.profile_version_current, "1.0"),
                    text(profile, R.id.tv_current_version));
            ImageView picture = (ImageView) profile.findViewById(R.id.iv_pic);
            // The picture loads after a delay. Waiting for a bitmap 37 wide, and then checking its
            // height of 23, shows that the downloaded picture is shown at its own size.
            waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 37);
            assertEquals(23, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
        } finally {
            // Stopping the host and signing out keeps later tests from seeing this server or this
            // Google member.
            host.stop(0);
            GoogleSignInActivity.signOut();
        }
    }

    @Test
    public void aNewerVersionOffersTheStoreAndTheSameOneSaysNoUpgrade() {
        ProfileActivity profile = openProfile(signUpThroughApp(unique("ver"), "abc12345", "13900000012"));
        try {
            // "1.1" beats "1.0" on the minor part, so the upgrade dialog opens.
            GATEWAY.appVersion = "1.1";
            click(profile, R.id.ll_version);
            assertEquals(string(R.string.app_can_upgrade), dialogMessage());
            ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
            Intent store = shadowOf(profile).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=tw.com.brivetro.ezbuy.cn", store.getDataString());
        } finally {
            // Restoring "1.0" before the last click makes the check compare equal versions, so it
            // gives the no-upgrade toast.
            GATEWAY.appVersion = "1.0";
        }
        click(profile, R.id.ll_version);
        waitForToast(R.string.app_cannot_upgrade);
    }

    @Test
    public void changingThePasswordChecksEachFieldAndTheNewOneLogsIn() {
        String account = unique("pw");
        ProfileActivity profile = openProfile(signUpThroughApp(account, "abc12345", "13900000013"));
        ChangePasswordActivity change = open(profile, R.id.ll_password);
        // The fields are checked in order: old password empty, new password empty, confirm empty,
        // new password invalid, then new and confirm not matching.
        click(change, R.id.btn_send);
        assertEquals(string(R.string.toast_old_password_empty), toast());
        type(change, R.id.et_old_password, "wrong123");
        click(change, R.id.btn_send);
        assertEquals(string(R.string.toast_new_password_empty), toast());
        // "new" is only rejected as invalid once all three fields are filled, so the empty checks
        // run before the format check.
        type(change, R.id.et_new_password, "new");
        click(change, R.id.btn_send);
        assertEquals(string(R.string.toast_confirm_password_empty), toast());
        type(change, R.id.et_confirm_password, "new");
        click(change, R.id.btn_send);
        assertEquals(string(R.string.toast_password_invalid), toast());
        type(change, R.id.et_new_password, "new12345");
        click(change, R.id.btn_send);
        assertEquals(string(R.string.toast_password_not_the_same), toast());
        type(change, R.id.et_confirm_password, "new12345");
        click(change, R.id.btn_send);
        // The wrong old password is caught by the gateway, whose reply arrives after a delay, so
        // the test waits for the toast to change and then reads the gateway's own text.
        waitFor(() -> !string(R.string.toast_password_not_the_same).equals(toast()));
        assertEquals("The old password is wrong", toast());
        type(change, R.id.et_old_password, "abc12345");
        click(change, R.id.btn_send);
        waitForToast(R.string.toast_send_success);

        // The member is logged out locally and the app is relaunched. The old password now fails
        // and the new one opens the group list.
        EzBuySharePreference.setLoginStatus(false);
        Activity login = startNext(launch());
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, "abc12345");
        click(login, R.id.btn_login);
        waitFor(() -> "Wrong account or password".equals(toast()));
        type(login, R.id.et_password, "new12345");
        click(login, R.id.btn_login);
        assertTrue(waitForNext(login) instanceof GroupListActivity);
    }

    @Test
    public void thePhoneIsPrefilledSavedAndReadBack() {
        ProfileActivity profile = openProfile(signUpThroughApp(unique("ph"), "abc12345", "13900000014"));
        ChangePhoneActivity change = open(profile, R.id.ll_phone);
        // The phone is filled in from the server after a delay, so the test waits for the
        // signed-up number.
        waitFor(() -> "13900000014".equals(text(change, R.id.et_phone)));
        // Clearing the field shows that an empty phone is refused before any save.
        type(change, R.id.et_phone, "");
        click(change, R.id.btn_save);
        assertEquals(string(R.string.toast_phone_empty), toast());
        type(change, R.id.et_phone, "13700000099");
        click(change, R.id.btn_save);
        waitForToast(R.string.toast_save_success);

        // A fresh screen shows the saved number, so the value came back from the save rather than
        // from the old view.
        ChangePhoneActivity again = open(profile, R.id.ll_phone);
        waitFor(() -> "13700000099".equals(text(again, R.id.et_phone)));
    }

    @Test
    public void groupDefaultsAreSavedReadBackAndPrefillANewGroup() {
        GroupListActivity list = signUpThroughApp(unique("def"), "abc12345", "13900000015");
        ProfileActivity profile = openProfile(list);
        GroupDefaultSettingActivity setting = open(profile, R.id.ll_group_default_setting);
        // settle lets the saved defaults load before the test overwrites the controls.
        settle();
        click(setting, R.id.iv_rb_every_week);
        click(setting, R.id.ll_week_day);
        // Picks the third weekday entry. The check below compares it with week_list[2], and the
        // new group's date later starts with "Wed".
        pickFromDialog(2);
        // Each time is set through its picker's dialog with the setTime helper below.
        setTime(setting.findViewById(R.id.view_week_time), 18, 30);
        View first = setting.findViewById(R.id.view_take_product1);
        setTime(first.findViewById(R.id.view_start_time), 9, 0);
        setTime(first.findViewById(R.id.view_end_time), 11, 15);
        ((EditText) first.findViewById(R.id.et_address)).setText("North gate");
        click(setting, R.id.ll_add_take_product_type);
        ViewGroup places = (ViewGroup) setting.findViewById(R.id.ll_container_take_product_type);
        // A newly added pickup place is the last child of the container.
        View second = places.getChildAt(places.getChildCount() - 1);
        ((EditText) second.findViewById(R.id.et_address)).setText("South gate");
        // Both pay types are selected together, and the create screen later shows both as
        // selected.
        click(setting, R.id.iv_pay_type_face);
        click(setting, R.id.iv_pay_type_remit);
        type(setting, R.id.et_group_desc, "Fresh fruit");
        type(setting, R.id.et_service_charge, "5");
        type(setting, R.id.et_storage_charge, "2");
        click(setting, R.id.btn_send);
        waitForToast(R.string.toast_send_success);

        // Reopening the screen proves that every field is read back from storage.
        GroupDefaultSettingActivity again = open(profile, R.id.ll_group_default_setting);
        waitFor(() -> "Fresh fruit".equals(text(again, R.id.et_group_desc)));
        assertTrue(again.findViewById(R.id.iv_rb_every_week).isSelected());
        assertEquals(setting.getResources().getStringArray(R.array.week_list)[2], text(again, R.id.tv_week_day));
        assertEquals("18:30", text(again.findViewById(R.id.view_week_time), R.id.tv_time));
        assertEquals("09:00", text(again.findViewById(R.id.view_take_product1).findViewById(R.id.view_start_time), R.id.tv_time));
        assertEquals("2", text(again, R.id.et_storage_charge));

        // The leading-group tab offers the add-group menu. Its create screen is prefilled from the
        // saved defaults.
        click(list, R.id.tv_tab_leading_group);
        GroupListActivity leading = startNext(list);
        shadowOf(leading).clickMenuItem(R.id.action_add_group);
        CreateGroupActivity create = waitForNext(leading);
        assertEquals("18:30", text(create, R.id.tv_finish_group_time));
        assertTrue(text(create, R.id.tv_finish_group_date).startsWith("Wed"));
        assertEquals("North gate", text(create.findViewById(R.id.view_take_product1), R.id.et_address));
        ViewGroup createPlaces = (ViewGroup) create.findViewById(R.id.ll_container_take_product_type);
        assertEquals("South gate", text(createPlaces.getChildAt(createPlaces.getChildCount() - 1), R.id.et_address));
        assertTrue(create.findViewById(R.id.iv_pay_type_face).isSelected() && create.findViewById(R.id.iv_pay_type_remit).isSelected());
        assertEquals("Fresh fruit", text(create, R.id.et_group_desc));
        assertEquals("5", text(create, R.id.et_service_charge));

        // The reopened screen switches to daily at 07:45 and saves. A third opening must then show
        // the daily choice and that time.
        click(again, R.id.iv_rb_every_day);
        setTime(again.findViewById(R.id.view_day_time), 7, 45);
        click(again, R.id.btn_send);
        settle();
        GroupDefaultSettingActivity daily = open(profile, R.id.ll_group_default_setting);
        waitFor(() -> "07:45".equals(text(daily.findViewById(R.id.view_day_time), R.id.tv_time)));
        assertTrue(daily.findViewById(R.id.iv_rb_every_day).isSelected());
    }

    /**
     * Opens the picker row's time dialog, sets the hour and minute, and confirms. It relies on
     * dialog() returning that TimePickerDialog.
     */
    private static void setTime(View picker, int hour, int minute) {
        picker.findViewById(R.id.ll_time).performClick();
        TimePickerDialog dialog = (TimePickerDialog) dialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A View-based overload of the inherited helper, needed because the time and pickup-place
     * fields sit inside included views.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theRemittanceAccountIsSavedAndReadBack() {
        ProfileActivity profile = openProfile(signUpThroughApp(unique("rem"), "abc12345", "13900000016"));
        RemittanceSettingActivity setting = open(profile, R.id.ll_setting);
        settle();
        type(setting, R.id.et_remittance_account, "6222 0000 1111");
        click(setting, R.id.btn_save);
        waitForToast(R.string.toast_save_success);
        // A successful save also stores the account in preferences.
        assertEquals("6222 0000 1111", EzBuySharePreference.getRemittanceAccount());

        // After the local copy is cleared, reopening still shows the account, and the preference
        // is written again. So the screen fetches the account and stores it back.
        EzBuySharePreference.setRemittanceAccount("");
        RemittanceSettingActivity again = open(profile, R.id.ll_setting);
        waitFor(() -> "6222 0000 1111".equals(text(again, R.id.et_remittance_account)));
        assertEquals("6222 0000 1111", EzBuySharePreference.getRemittanceAccount());
    }

    @Test
    public void feedbackNeedsATitleAndContentAndTheGatewayKeepsIt() {
        ProfileActivity profile = openProfile(signUpThroughApp(unique("fb"), "abc12345", "13900000017"));
        ResponseActivity response = open(profile, R.id.ll_response);
        click(response, R.id.btn_send);
        // Missing title and missing content are reported in dialogs, not toasts, and each must be
        // dismissed before the next try.
        assertEquals(string(R.string.toast_title_empty), dialogMessage());
        dialog().dismiss();
        type(response, R.id.et_title, "Slow list");
        click(response, R.id.btn_send);
        assertEquals(string(R.string.toast_content_empty), dialogMessage());
        dialog().dismiss();
        type(response, R.id.et_content, "The group list loads slowly.");
        click(response, R.id.btn_send);
        waitForToast(R.string.toast_send_success);
        // A successful send closes the screen.
        assertTrue(response.isFinishing());
        // The gateway's newest feedback entry holds the member id, the title and the content, in
        // that order.
        String[] kept = GATEWAY.feedbacks.get(GATEWAY.feedbacks.size() - 1);
        assertArrayEquals(new String[]{EzBuySharePreference.getMemberId(), "Slow list", "The group list loads slowly."}, kept);
    }

    @Test
    public void theTutorialOpensFromTheProfileAndClosesAtItsEnd() {
        ProfileActivity profile = openProfile(signUpThroughApp(unique("tut"), "abc12345", "13900000018"));
        TeachActivity teach = open(profile, R.id.ll_teach);
        assertFalse(teach.isFinishing());
        ((ViewPager) teach.findViewById(R.id.vp_teach)).setCurrentItem(2);
        click(teach, R.id.btn_start);
        assertTrue(teach.isFinishing());
        assertNull(shadowOf(teach).getNextStartedActivity());
    }

    @Test
    public void logOutTellsTheGatewayClearsTheMemberAndOpensLogin() {
        GroupListActivity list = signUpThroughApp(unique("out"), "abc12345", "13900000019");
        String memberId = EzBuySharePreference.getMemberId();
        LitePushConfig.getInstance(RuntimeEnvironment.getApplication()).setPushToken("gcm-token-out");
        // Relaunching makes the app send the push token just set, which the gateway then records
        // under the member id.
        list = waitForNext(startNext(launch()));
        waitFor(() -> "gcm-token-out".equals(GATEWAY.tokens.get(memberId)));

        ProfileActivity profile = openProfile(list);
        click(profile, R.id.ll_logout);
        Activity login = waitForNext(profile);
        assertTrue(login instanceof LoginActivity);
        assertTrue(profile.isFinishing());
        // Logging out removes the member's token at the gateway and clears the stored login
        // status, member id, account and defaults.
        assertFalse(GATEWAY.tokens.containsKey(memberId));
        assertFalse(EzBuySharePreference.getLoginStatus());
        assertEquals("", EzBuySharePreference.getMemberId());
        assertEquals("", EzBuySharePreference.getAccount());
        assertEquals("", EzBuySharePreference.getDefaultSetting());

        // With the member cleared, a new launch stops at the login screen and starts nothing after
        // it.
        Activity next = startNext(launch());
        assertTrue(next instanceof LoginActivity);
        assertNull(shadowOf(next).getNextStartedActivity());
    }
}
