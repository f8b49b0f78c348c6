package tw.com.brivetro.ezbuy.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;


import tw.com.brivetro.ezbuy.cn.profile.ProfileActivity;

/** Helpers of the profile tests: a member signed up through the app, and the screens it opens. */
public abstract class ProfileSupport extends TestSupport {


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


    /** Waits for a toast with this text. */
    protected static void waitForToast(int id) {
        waitFor(() -> string(id).equals(toast()));
    }


    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
