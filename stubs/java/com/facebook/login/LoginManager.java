// Stand-in for the Facebook SDK's LoginManager. Logging in starts FacebookActivity for result;
// the host activity hands the result to a CallbackManager, whose login callback keeps the user
// (see FacebookSdk) and reports onSuccess with the token, onCancel, or onError for a result
// without a user id.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(FacebookActivity.newLoginIntent(activity, permissions), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null
                        && data.getStringExtra(FacebookActivity.EXTRA_ID) != null) {
                    // This only reads the current token and stores the user's details; the SDK's
                    // login sets the current AccessToken itself.
                    FacebookSdk.getUserStore().edit()
                            .putString(FacebookActivity.EXTRA_ID, data.getStringExtra(FacebookActivity.EXTRA_ID))
                            .putString(FacebookActivity.EXTRA_NAME, data.getStringExtra(FacebookActivity.EXTRA_NAME))
                            .putString(FacebookActivity.EXTRA_EMAIL, data.getStringExtra(FacebookActivity.EXTRA_EMAIL))
                            .commit();
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                } else {
                    callback.onError(new FacebookException("Login ended without a user id"));
                }
            }
        });
    }
}
