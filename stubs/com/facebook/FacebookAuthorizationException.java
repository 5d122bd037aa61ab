// Stand-in for Facebook Login (a sign-in service, can't be had here): a login the account refused.
// The stand-in account screen refuses none; LoginActivity only tests for this type.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
