// Stand-in for Google Sign-In's account (a sign-in service, can't be had here). Its id token is the
// one the stand-in account screen answers: "google:<e-mail>".
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
