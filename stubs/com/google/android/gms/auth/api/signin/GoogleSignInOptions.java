// Stand-in for Google Sign-In's options (a sign-in service, can't be had here). The stand-in
// account screen answers with the account's token whatever is requested, so nothing is kept.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
