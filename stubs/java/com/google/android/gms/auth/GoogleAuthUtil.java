// Stand-in for Google Play services' GoogleAuthUtil. getToken answers for the signed-in account
// (see SignInActivity) with the social token "g.<account e-mail>", which the stand-in server
// exchanges at login. Scopes ("oauth2:" and a space-separated list) the account was not yet
// granted throw UserRecoverableAuthException with the consent screen; another account throws
// GoogleAuthException.
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.SignInActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleAuthUtil {

    private static final String OAUTH2_PREFIX = "oauth2:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // There is no main-thread check here; the Play services call throws IllegalStateException
        // on the main thread.
        if (TextUtils.isEmpty(accountName) || !accountName.equals(SignInActivity.getAccount(context))) {
            throw new GoogleAuthException("Account not signed in: " + accountName);
        }
        String scopes = scope.startsWith(OAUTH2_PREFIX) ? scope.substring(OAUTH2_PREFIX.length()) : scope;
        List<String> missing = new ArrayList<>(Arrays.asList(scopes.trim().split("\\s+")));
        missing.removeAll(SignInActivity.getGrantedScopes(context, accountName));
        if (!missing.isEmpty()) {
            throw new UserRecoverableAuthException("NeedPermission",
                    SignInActivity.newIntent(context, accountName, missing));
        }
        return "g." + accountName;
    }
}
