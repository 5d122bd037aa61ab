// Stand-in for Google Sign-In (a sign-in service, can't be had here). The account comes from the
// answer of the stand-in account screen (standin.ContaActivity); Task, Tasks and ApiException are
// the real Play services classes. A cancelled screen gives an ApiException with status CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.ContaActivity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = ContaActivity.token(data);
        // Any missing token gives CANCELED here; Google Sign-In reports a user cancel as
        // SIGN_IN_CANCELLED.
        if (token == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        return Tasks.forResult(new GoogleSignInAccount(token));
    }
}
