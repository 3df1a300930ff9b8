// Stand-in for the Facebook SDK's AccessToken: the signed-in user's (see FacebookSdk) social
// token "fb.<user id>", which the stand-in server exchanges at login.
package com.facebook;

public final class AccessToken {

    private final String mUserId;

    private AccessToken(String userId) {
        mUserId = userId;
    }

    /** The signed-in user's token, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        String userId = FacebookSdk.getUserStore().getString("id", null);
        return userId != null ? new AccessToken(userId) : null;
    }

    public String getToken() {
        return "fb." + mUserId;
    }

    /**
     * Package-private here; public in the Facebook SDK.
     */
    String getUserId() {
        return mUserId;
    }
}
