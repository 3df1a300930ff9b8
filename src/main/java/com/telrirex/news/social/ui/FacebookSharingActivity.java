package com.telrirex.news.social.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.telrirex.news.R;
import com.telrirex.news.common.utils.Utility;

import java.util.Arrays;

/**
 * Shares a news link on Facebook using the title and URL taken from the intent extras. When an
 * access token already exists, it opens the share dialog at once. Otherwise it starts a login with
 * read permissions and opens the dialog once the login succeeds. The login callback and the share
 * dialog callback are both registered on one CallbackManager, which only gets results through
 * onActivityResult. The activity finishes after trying to show the dialog, or when the login is
 * cancelled or fails.
 */
public class FacebookSharingActivity extends Activity {
    private CallbackManager mCallBackManager;
    private ShareDialog mShareDialog;
    private String mSharingTitle = "";
    private String mSharingUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        mCallBackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(this);
        fetchBundle(getIntent().getExtras());
        // The login result arrives later through onActivityResult, and by then the login callback
        // registered below is in place, even though the login starts first.
        if (AccessToken.getCurrentAccessToken() != null) {
            openShareDialog();
        } else {
            callFbLogin();
        }

        LoginManager.getInstance().registerCallback(mCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        openShareDialog();
                    }

                    @Override
                    public void onCancel() {
                        Utility.showToast(FacebookSharingActivity.this, "login canceled");
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Utility.showToast(FacebookSharingActivity.this, e.toString());
                        finish();
                    }
                });

        // All share outcomes are ignored, since the activity has already finished by the time they
        // arrive.
        mShareDialog.registerCallback(mCallBackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });
    }

    private void callFbLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "user_friends"));
    }

    private void openShareDialog() {
        // When the link dialog cannot be shown, nothing is displayed, but the activity still
        // finishes.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(mSharingTitle)
                    .setContentUrl(Uri.parse(mSharingUrl))
                    .build();
            mShareDialog.show(linkContent);
        }
        // finish runs right after show, so the share dialog is left to handle the rest without
        // this activity.
        this.finish();
    }

    private void fetchBundle(Bundle bundle) {
        if (bundle != null) {
            // A missing key keeps the empty-string default, so the share still builds, with an
            // empty title or URL.
            if (bundle.getString("newsTitle") != null) {
                mSharingTitle = bundle.getString("newsTitle");
            }
            if (bundle.getString("url") != null) {
                mSharingUrl = bundle.getString("url");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, neither the login callback nor the share callback would ever be
        // called.
        mCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

}
