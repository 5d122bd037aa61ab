// Stand-in for Facebook Login's LoginManager (a sign-in service, can't be had here). Logging in
// opens the stand-in account screen (standin.ContaActivity) for a result; the activity passes that
// result to its CallbackManager, which calls onSuccess with the token "facebook:<e-mail>", or
// onCancel when the screen was cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import standin.ContaActivity;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB;
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = ContaActivity.token(data);
                if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken.setCurrentAccessToken(new AccessToken(token));
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login sem resposta da conta"));
                }
            }
        });
    }

    // The permissions asked for are those of the real service; the stand-in grants the account alone.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(ContaActivity.intent(activity, "facebook"), REQUEST_CODE);
    }

    public void logOut() {
        // This stub clears only the token; the Facebook SDK's logOut also clears the current
        // profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
