package tw.com.brivetro.ezbuy.cn.litepush;

import android.content.Context;

public class LitePushUtils {

    public static String getTime() {
        long curtime = System.currentTimeMillis();
        curtime /= 1000;
        return String.valueOf(curtime);
    }

    public static String getStringFromResources(Context context, String resourceRef) {
        int id = getResourceId(context, resourceRef);
        // getIdentifier returns 0 when no resource matches. This method then returns null.
        return id <= 0 ? (null) : context.getString(id);
    }

    public static int getResourceId(Context context, String resourceRef) {
        // resourceRef must start with ':' to form "<package>:type/name", because type and package
        // are passed as null.
        return context.getResources().getIdentifier(context.getPackageName() + resourceRef, null, null);
    }

}
