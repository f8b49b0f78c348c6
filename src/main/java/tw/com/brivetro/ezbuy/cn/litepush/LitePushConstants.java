/*
 * Shared names for the module: the preference file and its keys, resource references that
 * getResourceId joins to the package name, the intent extra keys LitePushDialog reads, and the
 * action LitePushTracker dispatches on.
 */
package tw.com.brivetro.ezbuy.cn.litepush;

public class LitePushConstants {
    public static final String PREF_NAME = "litepushsdk";
    public static final String PREF_KEY_PUSH_TOKEN = "push_token";
    public static final String PREF_KEY_IS_REGISTER = "is_register";

    /**
     * The leading colon is required, because appending this to the package name must give
     * "<package>:drawable/ic_launcher" for getIdentifier.
     */
    public static final String CONFIG_REF_NOTIFICATION_ICON_DEFAULT = ":drawable/ic_launcher";
    public static final String CONFIG_REF_NOTIFICATION_TITLE_DEFAULT = ":string/app_name";

    public static final String INTENT_KEY_PID = "INTENT_KEY_PID";
    public static final String INTENT_KEY_TYPE = "INTENT_KEY_TYPE";
    public static final String INTENT_KEY_BUTTON = "INTENT_KEY_BUTTON";
    public static final String INTENT_KEY_SUBJECT = "INTENT_KEY_SUBJECT";
    public static final String INTENT_KEY_APPID = "INTENT_KEY_APPID";
    public static final String INTENT_KEY_NOTIFICATION_ID = "INTENT_KEY_NOTIFICATION_ID";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String ACTION_GCM_REGISTER = "ACTION_GCM_REGISTER";
}
