/*
 * Runs Facebook login through a singleton that creates a CallbackManager and registers the login
 * callback when the instance is built. Callers start login with logIn, which stores their
 * FacebookListener. They must forward their activity's onActivityResult here so the
 * CallbackManager can deliver the result. On success the token is saved through PreferenceHelper
 * and the listener is told. A Graph "me" request then pushes the user's fields to the CleverTap
 * profile asynchronously. Cancel and error go straight to the listener.
 */
package com.telrirex.news.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.telrirex.news.common.ui.WeltaViaApplication;
import com.telrirex.news.common.utils.PreferenceHelper;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookHelper {

    private static FacebookHelper sInstance;
    private FacebookListener mFBListener;
    private CallbackManager mCallbackManager;
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String ID = "id";

    /**
     * The activity passed to the first getInstance is captured by the login callback and used
     * later for PreferenceHelper and the application context.
     */
    private FacebookHelper(Activity ctx) {
        mCallbackManager=CallbackManager.Factory.create();
        registerCallbackLogin(ctx);
    }

    /**
     * Later calls ignore their argument and return the first instance until clear is called.
     */
    public static synchronized FacebookHelper getInstance(Activity ctx) {
        if(sInstance == null) {
            sInstance = new FacebookHelper(ctx);
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode,data);
    }

    /**
     * Each call replaces mFBListener, so the callback reports to whichever listener logged in
     * last.
     */
    public void logIn(FacebookListener FBListener, android.app.Activity activity) {
        mFBListener=FBListener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void registerCallbackLogin(final Context ctx) {
            LoginManager.getInstance().registerCallback(getCallBackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                // The listener hears of success before the Graph request starts, so profile data
                // reaches CleverTap some time afterwards.
                PreferenceHelper.getInstance(ctx).setSocialLoginToken(AccessToken.getCurrentAccessToken().getToken());
                mFBListener.onSignedInSucess();

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The application context is cast to WeltaViaApplication to reach the
                        // shared CleverTapAPI.
                        CleverTapAPI cleverTapAPI = ((WeltaViaApplication) ctx.getApplicationContext()).getCleverTapApi();
                        cleverTapAPI.profile.pushFacebookUser(object);
                    }
                });
                Bundle parameters = new Bundle();
                // The fields listed here decide which user details the Graph response, and so the
                // CleverTap profile, receives.
                parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
                request.setParameters(parameters);
                request.executeAsync();
             }
            @Override
            public void onCancel() {
             mFBListener.onSignedInCancel();
                return;
            }

            @Override
            public void onError(FacebookException error) {
               mFBListener.onSignedInError("error "+error);
                return;
            }
        });
    }

    public  CallbackManager getCallBackManager(){
        return mCallbackManager;
    }
    /**
     * After this, onActivityResult on this instance has no CallbackManager to forward to, so
     * callers must fetch a fresh instance from getInstance.
     */
    public void clear(){
        sInstance = null;
        mCallbackManager = null;
    }
	/**
	 * Depends only on the SDK's current access token, not on the token saved in PreferenceHelper.
	 */
	public boolean isLoggedIn(){
		return AccessToken.getCurrentAccessToken() != null;
	}

    public interface FacebookListener {
        public void onSignedInSucess();
        public void onSignedInCancel();
        public void onSignedInError(String error);

    }

}
