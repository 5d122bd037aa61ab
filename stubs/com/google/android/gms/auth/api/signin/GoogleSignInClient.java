// Stand-in for Google Sign-In's client (a sign-in service, can't be had here): its sign-in intent
// opens the stand-in account screen (standin.ContaActivity) for Google.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import standin.ContaActivity;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return ContaActivity.intent(activity, "google");
    }
}
