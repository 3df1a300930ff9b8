/*
 * Shows one campaign's details and gates entry to its form. onCreate builds the views, starts the
 * detail download and registers a local broadcast receiver. The download fills detailData, which
 * onClick needs before it will open UserEntryFormActivity. A 401 reply clears the stored token and
 * offers login; the login broadcast makes the receiver reload the detail once and unregister
 * itself.
 */
package com.telrirex.news.contribute.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.contribute.ContributeConnectionManager;
import com.telrirex.news.contribute.dto.CampaignItem;

import java.util.HashMap;

public class CampaignActivity extends BaseActivity implements View.OnClickListener, Constants.BundleKeys,Constants.ContributeType {

    private NetworkImageView mTopImage;
    private TextView mStorytext,mContributeStoryText;
    private ProgressBar mProgressBar;
    /**
     * Stays null until a download succeeds, and the bottom button does nothing until then.
     */
    private CampaignItem detailData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_campaign_details);
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
        initView();
        downLoadCampaigndetail();
        // Listens for the login broadcast so the campaign can reload with the new access token.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("action_campaign_login"));
    }

    private void initView() {
        mTopImage = (NetworkImageView) findViewById(R.id.img_header);
        mStorytext = (TextView)findViewById(R.id.detail_text);
        mContributeStoryText = (TextView)findViewById(R.id.contribute_story);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        Utility.setTextColor(mContributeStoryText);
        findViewById(R.id.bottom_container).setOnClickListener(this);
        Toolbar toolBar = (Toolbar)findViewById(R.id.toolbar);
        Utility.setToolbarColor(toolBar);
        setSupportActionBar(toolBar);
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setTitle("");
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        }
        // The placeholder shows until setImageUrl in setDetailData loads the header image.
        mTopImage.setDefaultImageResId(R.drawable.place_holder_image);
    }

    /**
     * Sends the stored access token, the device id and a domain as headers to the URL passed in
     * the intent extra "url". The activity reads it again each time this runs, so it always
     * refreshes from the same address.
     */
    private void downLoadCampaigndetail() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("accessToken", PreferenceHelper.getInstance(this).getLoginUserAccessToken());
        headers.put("secretKey", Utility.getDeviceUniqueId(this));
        headers.put("domain", Utility.getApplicationDomain("hindi"));
        ContributeConnectionManager.downloadCampaignItem(CampaignActivity.this, getIntent().getStringExtra("url"), new Response.Listener<CampaignItem>() {
            @Override
            public void onResponse(CampaignItem response) {
              // Stored before the null check, so a null response leaves detailData null and the
              // button inert.
              detailData = response;
              mProgressBar.setVisibility(View.GONE);
              if (response != null) {
                  setDetailData(response);
              }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                // Only an HTTP reply with status 401 is handled; network failures and other
                // statuses just hide the spinner.
                if(error.networkResponse != null){
                    if(error.networkResponse.statusCode == 401){
                        // The token is cleared before the dialog opens, so onClick treats the user
                        // as logged out even if they cancel.
                        Utility.clearLoginUserAccessToken(CampaignActivity.this);
                        Utility.displayAlertDialogWithTwoBtn(CampaignActivity.this, getString(R.string.app_name), getString(R.string.login_expired_follow), android.R.string.ok, android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(CampaignActivity.this,LoginActivity.class));
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
                    }
                }
            }
        }, headers, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_container:
                // Entry needs the detail to be loaded with a form URL, a stored token, and
                // canSumbit set; otherwise the server's message is shown or login is offered.
                if(detailData != null && !TextUtils.isEmpty(detailData.formUrl)) {
                    if(!TextUtils.isEmpty(PreferenceHelper.getInstance(this).getLoginUserAccessToken())){
                        if(detailData.canSumbit) {
                            Intent intent = new Intent(this, UserEntryFormActivity.class);
                            intent.putExtra("url", detailData.formUrl);
                            intent.putExtra("title", "Entry Form");
                            startActivity(intent);
                        } else {
                            Utility.showToast(this, detailData.message);
                        }
                    } else {
                        String msg = getString(R.string.login_for_form_submit);
                        Utility.displayAlertDialogWithTwoBtn(this, getString(R.string.app_name), msg, android.R.string.ok, android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent mIntent = new Intent(CampaignActivity.this, LoginActivity.class);
                                // This title lets the login screen show the campaign sign-in
                                // wording.
                                mIntent.putExtra("title",getString(R.string.sign_in_for_campaign));
                                startActivity(mIntent);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Builds the entry count line: for relTime "2h" and 5 entries it shows "2h | 5 Entries"; when
     * relTime is "0" it shows "5 Entries"; with no entries relTime is shown unchanged.
     */
    private void setDetailData(CampaignItem response) {
        mTopImage.setImageUrl(response.imageUrl,VolleyHelper.getInstance(CampaignActivity.this).getImageLoader());
        String relTime = Utility.getRelativeTime(response.timeStamp);
        if(response.entries > 0 && !relTime.equals("0")){
            relTime = relTime + " | "+response.entries+" Entries";
        } else if(relTime.equals("0") && response.entries > 0){
            relTime = response.entries+" Entries";
        }
        ((TextView)findViewById(R.id.campaign_entry_count)).setText(relTime);
        mStorytext.setText(response.description);
    }

    /**
     * Runs after the login broadcast: it shows the spinner, downloads the detail again with the
     * new token, then unregisters itself so later broadcasts do not trigger more reloads.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utility.Log("BroadcastReceiver", "called");
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            downLoadCampaigndetail();
            LocalBroadcastManager.getInstance(CampaignActivity.this).unregisterReceiver(mMessageReceiver);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also unregisters here, so the receiver is released if no login broadcast ever arrived.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

}
