/*
 * Handles GCM messages passed on by LitePushReceiver, on the IntentService worker thread. A data
 * message carrying a LitePushPid extra opens LitePushDialog with its fields, and other message
 * types are only logged. showPushDialog repackages those fields under INTENT_KEY_ names. The wake
 * lock taken by the receiver is released at the end.
 */
package tw.com.brivetro.ezbuy.cn.litepush.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

import tw.com.brivetro.ezbuy.cn.litepush.LitePushDialog;

public class LitePushService extends IntentService {

    static private final String TAG = LitePushService.class.toString();

    public LitePushService() {
        super("LitePushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String message_type = gcm.getMessageType(intent);
        // Missing or empty extras skip parsing, but the wake lock is still released below.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(message_type)) {
                String pid = extras.getString("LitePushPid");
                String type = extras.getString("Type");
                String button = extras.getString("alert");
                String subject = extras.getString("ActionLocKey");
                // Messages without a pid show nothing, while type, button and subject may be null.
                if(pid != null) {
                    this.showPushDialog(pid, type, button, subject);
                }
            } else {
                Log.e(TAG, "not supported message type=" + message_type);
            }
        }
        // Releases the wake lock held since startWakefulService; without this call it would never
        // be released.
        LitePushReceiver.completeWakefulIntent(intent);
    }

    protected void showPushDialog(String pid, String type, String button, String subject) {
        try {
            Intent i = new Intent();
            Bundle data = new Bundle();
            data.putString("INTENT_KEY_PID", pid);
            data.putString("INTENT_KEY_TYPE", type);
            data.putString("INTENT_KEY_BUTTON", button);
            data.putString("INTENT_KEY_SUBJECT", subject);
            // Seconds since the epoch, cast to int, serve as the notification id, e.g.
            // 1700000000123 ms becomes 1700000000. Two pushes in the same second share an id.
            int timeStamp = (int) (new Date().getTime() / 1000L);
            data.putInt("INTENT_KEY_NOTIFICATION_ID", timeStamp);
            i.setClass(this, LitePushDialog.class);
            // Needed because the activity is started from a service, which has no task of its own.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtras(data);
            startActivity(i);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    
}
