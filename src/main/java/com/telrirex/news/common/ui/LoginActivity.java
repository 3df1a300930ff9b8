/*
 * Signs a user in with Facebook or Google and swaps the social token for the app's own token. A
 * tap checks the connection, then starts the chosen provider's sign-in. That provider's success
 * callback calls sendTokenToServer, with a flag that records which provider was used. A good
 * server answer stores the user's token, email and image, reports the login, syncs topics, tells
 * in-process listeners by local broadcast and closes the screen. A failed answer only shows a
 * message and leaves the screen open.
 */
package com.telrirex.news.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.AppsFlyerSdkTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.FacebookHelper;
import com.telrirex.news.common.GooglePlusManager;
import com.telrirex.news.common.LoginManager;
import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in screen opened where an action needs a signed-in user (following a topic, a campaign
 * entry, the settings row). The optional "title" extra says why. After Facebook or Google sign-in
 * the social token is exchanged for the app's own token, the followed topics are synced, and the
 * screen closes.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(toolbar);
        prepareActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.login_text);
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
        String title = getIntent().getStringExtra(TITLE_KEY);
        // Without a "title" extra, the layout's own heading text stays.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.txt_login_title)).setText(title);
        }
        findViewById(R.id.linear_facebook_login).setOnClickListener(this);
        findViewById(R.id.linear_google_plus).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no connection, neither provider starts and the user only sees the alert.
        if (!Utility.isInternetOn(this)) {
            Utility.showNoNetworkAlert(this);
        } else if (v.getId() == R.id.linear_facebook_login) {
            FacebookHelper.getInstance(this).logIn(this, this);
        } else {
            // The Google helper is set up for this activity before every sign-in attempt.
            GooglePlusManager.getInstance().initialiseGpVariables(this);
            GooglePlusManager.getInstance().login();
        }
    }

    @Override
    public void onSignedInSucess() {
        // The true flag marks a Facebook sign-in for the server call and the analytics channel.
        sendTokenToServer(true);
    }

    @Override
    public void onGpLoginSuccess() {
        sendTokenToServer(false);
    }

    private void sendTokenToServer(final boolean isFbLogin) {
        // This reads the login address from the loaded configuration, so the configuration must
        // already be present.
        String loginUrl = ConfigManager.getInstance().getConfiguration().customAPI.login;
        LoginManager.login(this, isFbLogin, loginUrl, new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult response) {
                // A null answer or a closing screen means nothing is saved and the screen stays as
                // it is.
                if (response == null || isFinishing()) {
                    return;
                }
                // The stored access token is what HomeActivity tests to decide whether a user is
                // signed in.
                PreferenceHelper.getInstance(LoginActivity.this).saveLoginUserInfo(response.accessToken, response.email, response.imageUrl);
                Utility.showToast(LoginActivity.this, getString(R.string.login_sucessful));
                Map<String, String> map = new HashMap<>();
                // The channel is "facebook" or "googlePlus" depending on the flag passed by the
                // callback.
                map.put("channel", isFbLogin ? "facebook" : "googlePlus");
                map.put("emailId", response.email);
                AppsFlyerSdkTrackingHelper.trackEvent(LoginActivity.this, "login", map);
                // CleverTap gets its own copy of the same properties.
                CleverTapAnalyticsHelper.trackEvent(LoginActivity.this, "Login", new HashMap<>(map));
                downloadLoginUserTopics();
                // The broadcast stays inside the app process, and the campaign screens listening
                // for it learn that sign-in finished.
                LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent(ACTION_CAMPAIGN_LOGIN));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a failure, the screen stays open so either provider can be tried again.
                Utility.showToast(LoginActivity.this, getString(R.string.sign_in_failed));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the Back button.
        onBackPressed();
        return true;
    }
}
