package com.telrirex.news.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.telrirex.news.R;
import com.telrirex.news.common.ui.WeltaViaApplication;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Class responsible to complete full google+ login flow.
 * To start the Google+ login flow call {@link #login()}
 * To terminate the google+ session call {@link #logout()}
 */
public class GooglePlusManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /** Request code to use when launching the resolution activity **/
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int ACTIVITY_AUTH_REQUEST_CODE = 100;
    private GoogleApiClient mPlusClient;// GPlusClient Object
    private ProgressDialog mConnectionProgressDialog;// Progress-dialog which
                                                     // represent progress in
                                                     // between login flow.
    private static GooglePlusManager sGpManager;
    private Context mContext;
    private WeakReference<Activity> mActivity;
    private GooglePlusLoginListener mListener;


    private GooglePlusManager() {
    }

    /**
     * @return singleton instance of this class.
     */

    public static GooglePlusManager getInstance() {
        // Lazily created without locking, so this is only a single instance when called from one
        // thread, such as the main thread.
        if (sGpManager == null) {
            sGpManager = new GooglePlusManager();
        }
        return sGpManager;
    }

    /**
     * To initialise all the variables of this class.
     * Must call before calling {@link #login()} method.
     * @param activity
     */
    public void initialiseGpVariables(Activity activity) {
        mContext = activity;
        mActivity = new WeakReference<Activity>(activity);
        castGooglePlusListener();
        // The client is built on the application context so it does not hold the activity; the
        // activity itself is kept only through the weak reference.
        mPlusClient = new GoogleApiClient.Builder(activity.getApplicationContext()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
        initProgressDialog(activity);
    }

    private void castGooglePlusListener() {
        // The listener is set only when the activity implements GooglePlusLoginListener; otherwise
        // success is never reported, though the token is still stored.
        if (mActivity.get() != null && mActivity.get() instanceof GooglePlusLoginListener) {
            mListener = (GooglePlusLoginListener) mActivity.get();
        }
    }

    /**
     * This method must be called to start the login flow of Google+.
     * Before calling this method {@link #initialiseGpVariables(Activity)} method must be called.
     */
    public void login() {

        // The dialog is shown before connecting because onConnectionFailed only starts a
        // resolution while this dialog is showing.
        if (mConnectionProgressDialog != null && !mConnectionProgressDialog.isShowing()) {
            mConnectionProgressDialog.show();
        }
        // An already connected client skips straight to fetching the token, so a second login does
        // not reconnect.
        if (mPlusClient != null && !mPlusClient.isConnected()) {
            mPlusClient.connect();
        } else {
            FetchAccessTokenTask task = new FetchAccessTokenTask();
            task.execute();
        }
    }

    /**
     * To terminate the google + Session.
     */
    public void logout() {
        if (mPlusClient != null && mPlusClient.isConnected()) {
            // Clearing the default account before disconnecting makes the next login ask which
            // account to use instead of reusing the last one.
            Plus.AccountApi.clearDefaultAccount(mPlusClient);
            mPlusClient.disconnect();
        }
    }
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Resolution is attempted only during an active login, shown by the visible dialog, and
        // only when the failure can be resolved; a login that cannot be resolved ends as failed.
        if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing() && result.hasResolution()) {
            try {
                Activity act = mActivity.get();
                
                if (act != null) {
                    // The outcome comes back to the activity's onActivityResult with request code
                    // 9000; if the activity is gone, nothing happens.
                    result.startResolutionForResult(act, REQUEST_CODE_RESOLVE_ERR);
                }
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the client simply tries to connect
                // again.
                mPlusClient.connect();
            }
        } else if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
            hideProgressDialog();
            if (mListener != null) {
                mListener.onGpLoginFailure();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Requires the application object to be WeltaViaApplication, or this cast throws.
        CleverTapAPI cleverTapAPI=((WeltaViaApplication) (mContext.getApplicationContext())).getCleverTapApi();
        Person person = Plus.PeopleApi.getCurrentPerson(mPlusClient);
        cleverTapAPI.profile.pushGooglePlusPerson(person);
        // The token is fetched only after the connection, since the account name comes from the
        // connected client.
        FetchAccessTokenTask task = new FetchAccessTokenTask();
        task.execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reopened right away, which leads to onConnected and another
        // token fetch.
        mPlusClient.connect();
    }

    /**
     * To hide the progress dialog which is shown during login flow process.
     */
    public void hideProgressDialog() {
        if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
            mConnectionProgressDialog.dismiss();
        }
    }


    /**
     * To retrieve the Google plus access token
     * @return Access Token for this session
     */
    private String getAccessToken() {
        // The "oauth2:" prefix followed by space-separated scopes is the scope string format
        // GoogleAuthUtil.getToken expects.
        String SCOPES = "oauth2: https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.login";
        String token = null;
        try {
            // Runs on the background thread of FetchAccessTokenTask, because getToken blocks and
            // must not run on the main thread.
            token = GoogleAuthUtil.getToken(mActivity.get().getApplicationContext(),
                    Plus.AccountApi.getAccountName(mPlusClient), SCOPES);

        } catch (IOException transientEx) {
            /* Error connecting to Gplus Servers. */
            transientEx.printStackTrace();
        } catch (UserRecoverableAuthException e) {
            /* requesting additional permissions from the user */
            mActivity.get().startActivityForResult(e.getIntent(), ACTIVITY_AUTH_REQUEST_CODE);
        } catch (GoogleAuthException authEx) {
            authEx.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null on any failure, including when consent is needed; callers check for an
        // empty result.
        return token;

    }

    /**
     * To destroy all the memories used by this class.
     */
    public void clearData() {
        // mContext, mPlusClient and mListener are kept, so initialiseGpVariables must be called
        // again before the next login.
        mConnectionProgressDialog = null;
        mActivity = null;
        sGpManager = null;
    }

    /**
     * To init the progress dialog.
     * 
     * @param activity
     */
    private void initProgressDialog(Activity activity) {
        if (activity != null) {
            // The Holo dark dialog theme exists only from Honeycomb on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mConnectionProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
            } else {
                mConnectionProgressDialog = new ProgressDialog(activity);
            }
            mConnectionProgressDialog.setMessage(activity.getString(R.string.signing_in));
            mConnectionProgressDialog.setTitle(R.string.app_name);
            mConnectionProgressDialog.setCanceledOnTouchOutside(false);
            mConnectionProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

    
    /**
     * Call an assign operation of updating accessToken in {@link PreferenceHelper}
     * Internal Async task class to retrieve Gplus login access token.
     */
    private class FetchAccessTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String token = getAccessToken();
            // The token is saved only when it is non-empty and the activity is still alive;
            // LoginManager later reads it from PreferenceHelper.
            if (!TextUtils.isEmpty(token)) {
                Context act = mActivity.get();
                
                if (act != null) {
                    Utility.Log("FetchAccessTokenTask G+", "access token received");
                    PreferenceHelper prefMgr = PreferenceHelper.getInstance(act.getApplicationContext());
                    prefMgr.setSocialLoginToken(token);
                }
            }
            return token;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is hidden on both success and failure, but the listener is called only
            // when a token was received.
            hideProgressDialog();
            if (!TextUtils.isEmpty(result) && mListener != null) {
                mListener.onGpLoginSuccess();
            }
        }
    }

    /**
     * Callback interface for successful or failure Login attempt.
     *
     */
    public interface GooglePlusLoginListener {
        /**
         * It will be called when Google+ SDK successfully logins user.
         */
        void onGpLoginSuccess();
        /**
         * It will be called when Google+ SDK is unable to login user.
         */
        void onGpLoginFailure();
    }

}
