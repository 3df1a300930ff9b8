// Stand-in for the Facebook SDK's LoginResult: the token of a login that succeeded.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds only the token; the SDK's also gives granted and denied permissions.
 */
public class LoginResult {

    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
