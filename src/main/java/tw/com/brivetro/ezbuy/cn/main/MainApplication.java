/*
 * Runs once when the process starts: it initialises the Facebook SDK, creates the preferences
 * singleton, then registers for push through LitePushManager. This way preferences are ready
 * before any activity starts.
 */
package tw.com.brivetro.ezbuy.cn.main;

import android.app.Application;

import com.facebook.FacebookSdk;

import tw.com.brivetro.ezbuy.cn.litepush.LitePushManager;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // FB sdk init
        FacebookSdk.sdkInitialize(getApplicationContext());

        // sharepreference instance
        EzBuySharePreference.createInstance(this);

        // litepush
        LitePushManager.createInstance(getApplicationContext());
        LitePushManager.getInstance().registerGCM();
    }
}
