// Stand-in for Facebook Login (a sign-in service, can't be had here): the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
