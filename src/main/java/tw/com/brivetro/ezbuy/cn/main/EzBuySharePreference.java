/*
 * Wraps one private SharedPreferences file that stores login state, account details, unread counts
 * and a few flags. createInstance must run before any getter or setter, because every static
 * accessor reads the static mSharedPreference that only the constructor assigns; until then each
 * accessor throws NullPointerException. Each setter writes one key and calls commit(), which
 * blocks until the value is written. setLoginStatus(false) also serves as logout, resetting the
 * account fields to their getters' defaults.
 */
package tw.com.brivetro.ezbuy.cn.main;

import android.content.Context;
import android.content.SharedPreferences;

public class EzBuySharePreference {
    /**
     * Name passed to getSharedPreferences. Renaming it leaves values saved under the old name
     * unread, so every getter falls back to its default.
     */
    private static final String PREF_FILE_NAME = "EzBuy";
    /**
     * Static so the static accessors can reach it without an instance. It is set in the
     * constructor, not in createInstance.
     */
    private static SharedPreferences mSharedPreference = null;
    /**
     * Returned by getInstance and null until createInstance runs. The accessors never go through
     * it.
     */
    private static volatile EzBuySharePreference sInst = null;

    /**
     * These strings are the names the values are stored under. Changing one orphans the saved
     * value, and its getter then returns its default.
     */
    private static final String PREF_KEY_SKIP_TEACH = "PREF_KEY_SKIP_TEACH";
    private static final String PREF_KEY_ACCOUNT = "PREF_KEY_ACCOUNT";
    private static final String PREF_KEY_PROFILE_IMAGE = "PREF_KEY_PROFILE_IMAGE";
    private static final String PREF_KEY_PHONE = "PREF_KEY_PHONE";
    private static final String PREF_KEY_REMITTANCE_ACCOUNT = "PREF_KEY_REMITTANCE_ACCOUNT";
    private static final String PREF_KEY_LOGIN_STATUS = "PREF_KEY_LOGIN_STATUS";
    private static final String PREF_KEY_MEMBER_ID = "PREF_KEY_MEMBER_ID";
    private static final String PREF_KEY_DXID = "PREF_KEY_DXID";
    private static final String PREF_KEY_EZBUY_UNREAD_COUNT = "PREF_KEY_EZBUY_UNREAD_COUNT";
    private static final String PREF_KEY_MESSAGE_UNREAD_COUNT = "PREF_KEY_MESSAGE_UNREAD_COUNT";
    private static final String PREF_KEY_DEFAULT_SETTING = "PREF_KEY_DEFAULT_SETTING";
    private static final String MEMBER_TRANSCATION = "MEMBER_TRANSCATION";
    private static final String PREF_KEY_IS_CREATE_GROUP_EVER = "PREF_KEY_IS_CREATE_GROUP_EVER";
    private static final String PREF_KEY_ACCOUNT_TYPE = "PREF_KEY_ACCOUNT_TYPE";


    /**
     * Context.MODE_PRIVATE makes the file readable only by this app.
     */
    private EzBuySharePreference(Context context) {
        mSharedPreference = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call constructs. Later calls keep the first preferences, so passing another
     * Context afterwards has no effect.
     */
    public static void createInstance(Context context) {
        if (sInst == null) {
            sInst = new EzBuySharePreference(context);
        }
    }

    public static EzBuySharePreference getInstance() {
        return sInst;
    }

    public static void setSkipTeach(boolean status) {
        mSharedPreference.edit().putBoolean(PREF_KEY_SKIP_TEACH, status).commit();
    }

    /**
     * Getters return false, an empty string or 0 for a key never written, so a fresh install reads
     * as logged out with no account.
     */
    public static boolean getSkipTeach() {
        return mSharedPreference.getBoolean(PREF_KEY_SKIP_TEACH, false);
    }

    public static void setProfileImage(String imageUrl) {
        mSharedPreference.edit().putString(PREF_KEY_PROFILE_IMAGE, imageUrl).commit();
    }

    public static String getProfileImage() {
        return mSharedPreference.getString(PREF_KEY_PROFILE_IMAGE, "");
    }

    public static void setAccount(String account) {
        mSharedPreference.edit().putString(PREF_KEY_ACCOUNT, account).commit();
    }

    public static String getAccount() {
        return mSharedPreference.getString(PREF_KEY_ACCOUNT, "");
    }

    public static void setAccountType(String accountType) {
        mSharedPreference.edit().putString(PREF_KEY_ACCOUNT_TYPE, accountType).commit();
    }

    public static String getAccountType() {
        return mSharedPreference.getString(PREF_KEY_ACCOUNT_TYPE, "");
    }

    public static void setPhone(String phone) {
        mSharedPreference.edit().putString(PREF_KEY_PHONE, phone).commit();
    }

    public static String getPhone() {
        return mSharedPreference.getString(PREF_KEY_PHONE, "");
    }

    public static void setLoginStatus(boolean status) {
        mSharedPreference.edit().putBoolean(PREF_KEY_LOGIN_STATUS, status).commit();

        // On logout these fields are reset one commit at a time, not in a single batch. DXID,
        // skip-teach and the MEMBER_TRANSCATION flag are left as they were.
        if (!status) {
            // reset data
            EzBuySharePreference.setProfileImage("");
            EzBuySharePreference.setAccount("");
            EzBuySharePreference.setAccountType("");
            EzBuySharePreference.setPhone("");
            EzBuySharePreference.setRemittanceAccount("");

            EzBuySharePreference.setMemberId("");
            EzBuySharePreference.setEzbuyUnreadCount(0);
            EzBuySharePreference.setMessageUnreadCount(0);
            EzBuySharePreference.setDefaultSetting("");

            // 是否曾经开团
            EzBuySharePreference.setIsCreateGroupEver(false);
        }
    }

    public static boolean getLoginStatus() {
        return mSharedPreference.getBoolean(PREF_KEY_LOGIN_STATUS, false);
    }

    public static void setRemittanceAccount(String account) {
        mSharedPreference.edit().putString(PREF_KEY_REMITTANCE_ACCOUNT, account).commit();
    }

    public static String getRemittanceAccount() {
        return mSharedPreference.getString(PREF_KEY_REMITTANCE_ACCOUNT, "");
    }

    public static void setMemberId(String memberId) {
        mSharedPreference.edit().putString(PREF_KEY_MEMBER_ID, memberId).commit();
    }

    public static String getMemberId() {
        return mSharedPreference.getString(PREF_KEY_MEMBER_ID, "");
    }

    public static void setDXID(String dxid) {
        mSharedPreference.edit().putString(PREF_KEY_DXID, dxid).commit();
    }

    public static String getDXID() {
        return mSharedPreference.getString(PREF_KEY_DXID, "");
    }

    public static void setEzbuyUnreadCount(int count) {
        mSharedPreference.edit().putInt(PREF_KEY_EZBUY_UNREAD_COUNT, count).commit();
    }

    public static int getEzbuyUnreadCount() {
        return mSharedPreference.getInt(PREF_KEY_EZBUY_UNREAD_COUNT, 0);
    }

    public static void setMessageUnreadCount(int count) {
        mSharedPreference.edit().putInt(PREF_KEY_MESSAGE_UNREAD_COUNT, count).commit();
    }

    public static int getMessageUnreadCount() {
        return mSharedPreference.getInt(PREF_KEY_MESSAGE_UNREAD_COUNT, 0);
    }

    public static void setDefaultSetting(String defaultSetting) {
        mSharedPreference.edit().putString(PREF_KEY_DEFAULT_SETTING, defaultSetting).commit();
    }

    public static String getDefaultSetting() {
        return mSharedPreference.getString(PREF_KEY_DEFAULT_SETTING, "");
    }

    public static void setIsCreateGroupEver(boolean isCreate) {
        mSharedPreference.edit().putBoolean(PREF_KEY_IS_CREATE_GROUP_EVER, isCreate).commit();
    }

    /**
     * Boxes the primitive from getBoolean, so the result is never null.
     */
    public static Boolean getIsCreateGroupEver() {
        return mSharedPreference.getBoolean(PREF_KEY_IS_CREATE_GROUP_EVER, false);
    }

    public static void setMemberTranscation(boolean isCreate) {
        mSharedPreference.edit().putBoolean(MEMBER_TRANSCATION, isCreate).commit();
    }

    public static Boolean getMemberTranscation() {
        return mSharedPreference.getBoolean(MEMBER_TRANSCATION, false);
    }
}
