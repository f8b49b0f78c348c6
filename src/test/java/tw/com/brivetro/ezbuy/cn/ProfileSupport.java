package tw.com.brivetro.ezbuy.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.login.RegisterActivity;
import tw.com.brivetro.ezbuy.cn.profile.ProfileActivity;

/** Helpers of the profile tests: a member signed up through the app, and the screens it opens. */
public abstract class ProfileSupport extends TestSupport {

    /** Signs a member up on the sign-up screen; returns the group list it lands on. */
    protected static GroupListActivity signUpThroughApp(String account, String password, String phone) {
        Activity login = loginScreen();
        click(login, R.id.tv_register);
        RegisterActivity register = startNext(login);
        waitForCalls();
        type(register, R.id.et_account, account);
        type(register, R.id.et_password, password);
        pickArea(register, 0);
        type(register, R.id.et_phone, phone);
        click(register, R.id.iv_policy);
        click(register, R.id.btn_send);
        return waitForNext(register);
    }

    /** The group list's menu: Profile. */
    protected static ProfileActivity openProfile(Activity groupList) {
        shadowOf(groupList).clickMenuItem(R.id.action_profile);
        return startNext(groupList);
    }

    /** Taps a row and starts the screen it asks for. */
    protected static <T extends Activity> T open(Activity from, int rowId) {
        click(from, rowId);
        return startNext(from);
    }

    protected static <T extends Activity> T waitForNext(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return startNext(from);
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(int id) {
        waitFor(() -> string(id).equals(toast()));
    }

    /** Waits until no gateway call's progress dialog shows. */
    protected static void waitForCalls() {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return !(latest instanceof ProgressDialog) || !latest.isShowing();
        });
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
