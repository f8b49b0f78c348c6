// Stand-in for the Facebook SDK's AccessToken: the token of the identity that the stand-in sign-in
// screen (FacebookActivity) handed back; it carries that user's id and email.
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrent;

    private final String userId;
    private final String email;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    String getEmail() {
        return email;
    }
}
