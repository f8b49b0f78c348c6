// Stand-in for the Facebook SDK's GraphRequest: no network. A "me" request answers with the access
// token's own user id and email; any other request succeeds with an empty answer. Without an access
// token a request fails. Answers are posted to the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String ME_PATH = "me";

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, ME_PATH, null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /**
     * Execute never reads the stored parameters, so a fields parameter does not shape the "me"
     * answer here; the real SDK sends the parameters with the request.
     */
    public final void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
    }

    public final String getGraphPath() {
        return graphPath;
    }

    /**
     * Returns nothing and runs execute itself on the main thread, where the real executeAsync
     * returns a GraphRequestAsyncTask that does the work in the background.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An access token is required for this request"));
        }
        if (httpMethod == HttpMethod.GET && ME_PATH.equals(graphPath)) {
            JSONObject me = new JSONObject();
            try {
                me.put("id", accessToken.getUserId());
                if (accessToken.getEmail() != null) {
                    me.put("email", accessToken.getEmail());
                }
            } catch (JSONException e) {
                return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
            }
            return new GraphResponse(me, null);
        }
        return new GraphResponse(null, null);
    }
}
