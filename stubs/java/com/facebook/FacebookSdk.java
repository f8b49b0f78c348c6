// Stand-in for the Facebook SDK's FacebookSdk: only keeps the application context; no network, no app id.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }
}
