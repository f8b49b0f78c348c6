/*
 * Checks the launch path: a first launch opens TeachActivity, and its start button leads to
 * LoginActivity with the account field shown. A later launch skips the tutorial.
 */
package tw.com.brivetro.ezbuy.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import tw.com.brivetro.ezbuy.cn.login.LoginActivity;
import tw.com.brivetro.ezbuy.cn.teach.TeachActivity;

public class LauncherTest extends TestSupport {

    @Test
    public void firstStartShowsTheTutorialThenLoginAndTheNextStartSkipsIt() {
        Activity teach = launch();
        assertTrue(teach instanceof TeachActivity);
        assertTrue(!teach.isFinishing());

        click(teach, R.id.btn_start);
        Activity login = startNext(teach);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.et_account).isShown());

        // This launch comes after the tutorial was left through its button. The screen it opens
        // must already be finishing and must have started LoginActivity.
        Activity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
