package tw.com.brivetro.ezbuy.cn.litepush;

/**
 * The SecureRandom fix concerns Android 4.1 to 4.3 only; the manifest's minSdkVersion is 19, so
 * no device this app runs on needs it.
 */
public final class LitePushPRNGFixes {

    public static void apply() {
    }
}
