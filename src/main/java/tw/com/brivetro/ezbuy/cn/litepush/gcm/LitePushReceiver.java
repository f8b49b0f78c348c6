/*
 * Hands every received broadcast to LitePushService while holding a wake lock, so the device stays
 * awake until that service finishes.
 */
package tw.com.brivetro.ezbuy.cn.litepush.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class LitePushReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), LitePushService.class.getName());
        // Reuses the broadcast intent, extras intact.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }

}
