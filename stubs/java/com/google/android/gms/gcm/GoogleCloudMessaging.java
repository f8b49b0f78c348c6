// Stand-in for Google Play services' GoogleCloudMessaging: registration hands out a locally made token
// (remembered per sender id); received pushes are the com.google.android.c2dm.intent.RECEIVE broadcasts.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_GCM = "gcm";

    private static GoogleCloudMessaging sInstance;

    private final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * Never throws IOException, since no server is contacted; the real register blocks on the
     * network and can fail with one.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        String key = Arrays.toString(senderIds);
        String token = tokens.get(key);
        if (token == null) {
            token = "gcm-" + UUID.randomUUID();
            tokens.put(key, token);
        }
        return token;
    }

    public String getMessageType(Intent intent) {
        String type = intent != null ? intent.getStringExtra("message_type") : null;
        return type != null ? type : MESSAGE_TYPE_GCM;
    }
}
