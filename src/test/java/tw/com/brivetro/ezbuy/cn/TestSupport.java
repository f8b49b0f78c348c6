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
        long end = System.currentTimeMillis() + 10000;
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

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
