/*
 * Entry point for push in the process. createInstance builds the single instance with
 * double-checked locking, and getInstance throws until that has happened. Construction checks the
 * phone-state, Wi-Fi and network permissions and Play Services availability. registerGCM passes
 * registration to LitePushTracker as a service intent, and the result is posted as a
 * LitePushRegisterResult on the EventBus that registerEventBus subscribes to.
 */
package tw.com.brivetro.ezbuy.cn.litepush;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import tw.com.brivetro.ezbuy.cn.litepush.evenbus.EventBus;
import tw.com.brivetro.ezbuy.cn.litepush.gcm.GCMHelper;

public class LitePushManager {
    /**
     * volatile lets the unsynchronized first check see a fully built instance.
     */
    private static volatile LitePushManager sInst;
    private Context mContext;


    private LitePushManager(Context context) {
        mContext = context;
        init(context);

    }

    public static void createInstance(Context applicationContext) {
        if (sInst == null) {
            synchronized (LitePushManager.class) {
                if (sInst == null) {
                    sInst = new LitePushManager(applicationContext);
                }
            }
        }
    }

    public static LitePushManager getInstance() {
        if (sInst == null) {
            throw new IllegalStateException("you must call LitePushManager.createInstance before LitePushManager.getInstance!");
        }
        return sInst;
    }

    public void registerEventBus(Object subscriber) {
        EventBus.getInstance().register(subscriber);
    }

    public void unregisterEventBus(Object subscriber) {
        EventBus.getInstance().unregister(subscriber);
    }

    public void registerGCM() {


        Intent i = new Intent(mContext, LitePushTracker.class);
        i.setAction(LitePushConstants.ACTION_GCM_REGISTER);
        mContext.startService(i);
    }

    private boolean init(Context context) {
        mContext = context;
        // && short-circuits, so Play Services is checked only when all three permissions are
        // granted.
        return checkPermission(context)
                && GCMHelper.checkPlayServices(context);
    }

    private boolean checkPermission(Context context) {
        return
                context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED &&
                        context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

}
