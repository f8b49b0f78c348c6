/*
 * Keeps push settings in a private SharedPreferences file and looks up notification resources by
 * name through LitePushUtils. The push token is stored DESede-encrypted as hex through
 * LitePushEncrypt and decoded again on read. getInstance hands out one shared instance per
 * process.
 */
package tw.com.brivetro.ezbuy.cn.litepush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LitePushConfig {
    /**
     * Built once from the first context passed to getInstance; contexts passed on later calls are
     * ignored.
     */
    private static LitePushConfig sInst;

    private Context mContext;


    public LitePushConfig(Context context) {
        mContext = context;
    }

    public static synchronized LitePushConfig getInstance(Context context) {
        if (sInst == null) {
            sInst = new LitePushConfig(context);
        }
        return sInst;
    }

    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(LitePushConstants.PREF_NAME, Context.MODE_PRIVATE);
    }


    public String getSenderId() {
        return LitePushConstants.GCM_SENDER_ID;
    }


    public void setPushToken(String token) {
        // commit() writes synchronously; when encode fails it returns null, and that null is what
        // gets stored.
        getSharedPreferences().edit().putString(LitePushConstants.PREF_KEY_PUSH_TOKEN, LitePushEncrypt.encode(token)).commit();
    }

    public String getPushToken() {
        String encodedToken = getSharedPreferences().getString(LitePushConstants.PREF_KEY_PUSH_TOKEN, null);
        if (!TextUtils.isEmpty(encodedToken)) {
            return LitePushEncrypt.decode(encodedToken);
        }
        // "0" means no token is stored, and CmdRegister tests for it to decide whether to
        // register.
        return "0";
    }

    public int getNotificationIconResId() {
        return LitePushUtils.getResourceId(mContext, LitePushConstants.CONFIG_REF_NOTIFICATION_ICON_DEFAULT);
    }

    public String getNotificationTitle() {
        return LitePushUtils.getStringFromResources(mContext, LitePushConstants.CONFIG_REF_NOTIFICATION_TITLE_DEFAULT);
    }

}
