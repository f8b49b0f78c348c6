package tw.com.brivetro.ezbuy.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.Gateway;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushConfig;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushManager;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;

/**
 * Runs the app under Robolectric against one stand-in gateway per test JVM. The app's singletons
 * keep the first context they get, so each test ends by clearing them for the next application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    protected static final Gateway GATEWAY = startGateway();
    private static int sCounter;

    private static Gateway startGateway() {
        try {
            Gateway gateway = Gateway.start(0);
            System.setProperty("ezbuy.gateway", gateway.base());
            return gateway;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{EzBuySharePreference.class, LitePushConfig.class, LitePushManager.class}) {
            Field field = type.getDeclaredField("sInst");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A name no other test uses. */
    protected static synchronized String unique(String prefix) {
        return prefix + System.nanoTime() % 100000000 + (sCounter++);
    }

    /** Runs the main looper until the condition holds, as gateway calls finish on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the screen the last one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's screen, started from the manifest's MAIN/LAUNCHER entry. */
    protected static Activity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** First start: through the tutorial to the login screen. */
    protected static Activity loginScreen() {
        Activity teach = launch();
        click(teach, R.id.btn_start);
        return startNext(teach);
    }

    /** A call straight to the gateway, as another member's device makes it; returns the reply. */
    protected static org.json.JSONObject post(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL(GATEWAY.base() + "/" + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            return new org.json.JSONObject(new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a member up straight at the gateway, as another device would. */
    protected static String signUpAtGateway(String account, String password, String phone) {
        try {
            return post("Member/LogIn", "ActionType", "1", "AccountType", "1", "AreaId", "1", "OS", "android",
                    "Account", account, "Password", password, "PhoneNumber", phone).getJSONObject("Data").getString("MemberID");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a member up on the sign-up screen; returns the group list it lands on. */
    protected static <T extends Activity> T signUpThroughApp(String account, String password, String phone) {
        Activity login = loginScreen();
        click(login, R.id.tv_register);
        Activity register = startNext(login);
        type(register, R.id.et_account, account);
        type(register, R.id.et_password, password);
        pickArea(register, 0);
        type(register, R.id.et_phone, phone);
        click(register, R.id.iv_policy);
        click(register, R.id.btn_send);
        return waitForNext(register);
    }

    /** Two members become friends at the gateway: b is asked to take a in, then a to take b in. */
    protected static void befriend(String a, String b) {
        post("Friends/Invite", "MemberID", b, "InviteID", a);
        post("Friends/Invite", "MemberID", a, "InviteID", b);
    }

    /** Starts the screen the given one asks for, once it asks. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T waitForNext(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return (T) startNext(from);
    }

    /** The screen the given one asked a result of; Robolectric also lists that start among the plain ones. */
    protected static org.robolectric.shadows.ShadowActivity.IntentForResult takeForResult(Activity from) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Intent started = shadowOf(from).peekNextStartedActivity();
        if (started != null && started.filterEquals(request.intent)) {
            shadowOf(from).getNextStartedActivity();
        }
        return request;
    }

    /** Runs the main looper until no gateway call shows its progress dialog. */
    protected static void settle() {
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Scrolls the list to its last row with no network, and again while the gateway can't be
     * reached: each call fails and the list keeps its rows. Then scrolls there once more and waits
     * for the next page.
     */
    protected static void scrollToEndOfflineThenAgain(android.widget.ListView list) {
        int count = list.getAdapter().getCount();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) list.getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        org.robolectric.shadows.ShadowToast.reset();
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        list.setSelection(count - 1);
        waitFor(() -> string(R.string.toast_no_network).equals(toast()));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(connected);
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        System.setProperty("ezbuy.gateway", "http://127.0.0.1:1/App");
        try {
            scrollToEndAgain(list);
            waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().size() > shown);
            settle();
        } finally {
            System.setProperty("ezbuy.gateway", GATEWAY.base());
        }
        org.junit.Assert.assertEquals(count, list.getAdapter().getCount());
        scrollToEndAgain(list);
        waitFor(() -> list.getAdapter().getCount() > count);
        settle();
    }

    /** Scrolls back to the top, then down to the last row again. */
    protected static void scrollToEndAgain(android.widget.ListView list) {
        list.setSelection(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        list.setSelection(list.getCount() - 1);
    }

    /** Takes the tab's view down and builds it again, as a detach and attach do. */
    protected static void rebuild(Activity screen, android.support.v4.app.Fragment tab) {
        android.support.v4.app.FragmentManager manager = ((android.support.v7.app.AppCompatActivity) screen).getSupportFragmentManager();
        manager.beginTransaction().detach(tab).commit();
        manager.executePendingTransactions();
        manager.beginTransaction().attach(tab).commit();
        manager.executePendingTransactions();
        settle();
    }

    /** Presses the positive button of the dialog that shows. */
    protected static void confirm() {
        android.app.Dialog dialog = dialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    protected static View row(android.widget.ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The latest dialog other than a progress one, once it shows. */
    protected static android.app.Dialog dialog() {
        waitFor(() -> {
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && !(latest instanceof android.app.ProgressDialog);
        });
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks an entry of the list dialog that shows. */
    protected static void pickFromDialog(int position) {
        android.widget.ListView list = ((android.app.AlertDialog) dialog()).getListView();
        shadowOf(list).performItemClick(position);
    }

    /** Picks an area once the screen's area list has loaded (its progress dialog is gone). */
    protected static void pickArea(Activity activity, int position) {
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        click(activity, R.id.ll_area);
        pickFromDialog(position);
    }

    protected static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
