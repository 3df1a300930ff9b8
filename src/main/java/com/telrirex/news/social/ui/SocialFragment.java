/*
 * Shows buttons for the Facebook, Twitter and Google+ social pages. Each tap logs an analytics
 * event and opens SettingsActivity with a shared page title and that channel's URL from the
 * configuration's socialSharing block, passed under "web_url". Creation sets the action bar title
 * from the "title" argument. Once the view exists, the buttons are wired to this fragment and the
 * ad view is hidden, both through listeners inherited from BaseFragment.
 */
package com.telrirex.news.social.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.settings.ui.SettingsActivity;

/**
 * {@link BaseFragment} to show Social Sharing GUI page.
 */
public class SocialFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs arguments with a "title" entry; if it was created without arguments,
        // getArguments() returns null and this line throws a NullPointerException.
        mActionBarListener.setActionBarTitle(getArguments().getString("title"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.socialFacebookButton).setOnClickListener(this);
        view.findViewById(R.id.socialTwitterButton).setOnClickListener(this);
        view.findViewById(R.id.socialGoogleButton).setOnClickListener(this);
        // Hides the ad area for this page through the BaseFragment ad listener.
        mAdIdListener.setAdVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons wired in onViewCreated reach this method; any other id falls
        // through and nothing happens.
        switch (v.getId()) {
            case R.id.socialFacebookButton:
                AnalyticsTrackingHelper.trackEvent(getActivity(), "social_page", "facebook_tapped", getResources().getString(R.string.facebook));
                Intent facebookIntent = new Intent(getActivity(), SettingsActivity.class);
                facebookIntent.putExtra("title", getString(R.string.social_page_title));
                // The URL is read from ConfigManager on each tap, so it reflects the configuration
                // at tap time rather than at view creation.
                facebookIntent.putExtra("web_url", ConfigManager.getInstance().getConfiguration().customAPI.socialSharing.facebook);
                startActivity(facebookIntent);
                break;
            case R.id.socialTwitterButton:
                AnalyticsTrackingHelper.trackEvent(getActivity(), "social_page", "twitter_tapped", getResources().getString(R.string.twitter));
                Intent twitterIntent = new Intent(getActivity(), SettingsActivity.class);
                twitterIntent.putExtra("title", getString(R.string.social_page_title));
                // The same screen and extras are used as for Facebook; only the analytics label
                // and the configured URL differ.
                twitterIntent.putExtra("web_url", ConfigManager.getInstance().getConfiguration().customAPI.socialSharing.twitter);
                startActivity(twitterIntent);
                break;
            case R.id.socialGoogleButton:
                AnalyticsTrackingHelper.trackEvent(getActivity(), "social_page", "google_plus_tapped", getResources().getString(R.string.google_plus));
                Intent gPlusIntent = new Intent(getActivity(), SettingsActivity.class);
                gPlusIntent.putExtra("title", getString(R.string.social_page_title));
                // The googlePlus entry of the socialSharing configuration provides this button's
                // page URL.
                gPlusIntent.putExtra("web_url", ConfigManager.getInstance().getConfiguration().customAPI.socialSharing.googlePlus);
                startActivity(gPlusIntent);
                break;
        }
    }
}
