// Stand-in for Facebook Login's access token (a sign-in service, can't be had here). The token is
// the one the stand-in account screen (standin.ContaActivity) answers: "facebook:<e-mail>".
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token is held only in memory in this stub, unlike the Facebook SDK, which persists it
     * between launches.
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
