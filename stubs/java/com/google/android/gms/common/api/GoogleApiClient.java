// Stand-in for Google Play services' GoogleApiClient: connect() succeeds (onConnected) when an account
// is signed in through the stand-in sign-in screen (GoogleSignInActivity), and otherwise fails with a
// sign-in-required ConnectionResult whose resolution opens that screen. Callbacks are posted to the
// main looper, as the real client answers asynchronously.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API here, and the scope in addScope, are dropped; the real builder records them, and
         * connecting uses them.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;
    private int attempt;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        final int thisAttempt = ++attempt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (thisAttempt == attempt && state == CONNECTING) {
                    finishConnecting();
                }
            }
        });
    }

    public void disconnect() {
        state = DISCONNECTED;
        attempt++;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    private void finishConnecting() {
        // Success depends only on the process-wide account from GoogleSignInActivity, not on which
        // APIs or scopes the client was built with.
        if (GoogleSignInActivity.signedInAccountName() != null) {
            state = CONNECTED;
            for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
        } else {
            state = DISCONNECTED;
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    new Intent(context, GoogleSignInActivity.class));
            for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
        }
    }
}
