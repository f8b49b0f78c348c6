/*
 * Background service that runs commands chosen by intent action. The constructor maps each action
 * to a LitePushCmd, and onHandleIntent runs the matching one on the service's worker thread,
 * skipping actions that have no entry. CmdRegister is the only command mapped. It registers with
 * GCM only when no token is stored, saves the token through GCMHelper and encrypted through
 * LitePushConfig, and posts a LitePushRegisterResult on the EventBus.
 */
package tw.com.brivetro.ezbuy.cn.litepush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;

import tw.com.brivetro.ezbuy.cn.litepush.evenbus.EventBus;
import tw.com.brivetro.ezbuy.cn.litepush.events.LitePushRegisterResult;
import tw.com.brivetro.ezbuy.cn.litepush.gcm.GCMHelper;

public class LitePushTracker extends IntentService {
    private static final String TAG = LitePushTracker.class.toString();

    protected HashMap<String, LitePushCmd> mCmds = new HashMap<String, LitePushCmd>();

    public LitePushTracker() {
        super("LitePushTracker");
        mCmds.put(LitePushConstants.ACTION_GCM_REGISTER, new CmdRegister());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (mCmds.containsKey(action)) {
            mCmds.get(action).execute(getApplicationContext(), intent);
        }
    }

    public static class CmdRegister implements LitePushCmd {
        @Override
        public void execute(final Context context, Intent intent) {
            LitePushConfig cfg = LitePushConfig.getInstance(context);
            String regId = cfg.getPushToken();
            // getPushToken returns "0" when nothing is stored. When a token is already stored, the
            // command does nothing and posts no event.
            if (regId.equals("0") || regId.equals("")) {
                regId = GCMHelper.getRegistrationId(context);
                try {
                    // register blocks, which is acceptable here because onHandleIntent runs off
                    // the main thread.
                    regId = GoogleCloudMessaging.getInstance(context).register(cfg.getSenderId());
                    GCMHelper.storeRegistrationId(context, regId);
                } catch (IOException e) {

                    LitePushRegisterResult evt = new LitePushRegisterResult();
                    evt.succeed = false;
                    // After the failure event is posted, regId still holds the value from
                    // GCMHelper.getRegistrationId, and the check below then tests that value.
                    EventBus.getInstance().post(evt);
                    e.printStackTrace();
                }
                if (!regId.equals("0") && !regId.equals("")) {
                    cfg.setPushToken(regId);
                    LitePushRegisterResult evt = new LitePushRegisterResult();
                    evt.succeed = true;
                    evt.token = regId;
                    EventBus.getInstance().post(evt);
                }

            }

        }
    }

    public interface LitePushCmd {
        public void execute(Context context, Intent intent);
    }
}
