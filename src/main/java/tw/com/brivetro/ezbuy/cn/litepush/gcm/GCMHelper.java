package tw.com.brivetro.ezbuy.cn.litepush.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import tw.com.brivetro.ezbuy.cn.litepush.LitePushConfig;

/**
 * Play services check and the GCM registration id kept in the push preferences.
 */
public class GCMHelper {

    private static final String PREF_KEY_REGISTRATION_ID = "registration_id";

    public static boolean checkPlayServices(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    // "" when none is stored
    public static String getRegistrationId(Context context) {
        return LitePushConfig.getInstance(context).getSharedPreferences().getString(PREF_KEY_REGISTRATION_ID, "");
    }

    public static void storeRegistrationId(Context context, String regId) {
        LitePushConfig.getInstance(context).getSharedPreferences().edit().putString(PREF_KEY_REGISTRATION_ID, regId).commit();
    }
}
