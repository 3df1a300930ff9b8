/*
 * Swaps a placeholder for a loaded ad and records ad opens. When the ad loads, the placeholder is
 * hidden and mAdView becomes the container's only child; when loading fails, the whole container
 * is hidden. When the ad is opened, an "adsViewed" CleverTap event is sent with the ad id.
 */
package com.telrirex.news.common.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.utils.Utility;

import java.util.HashMap;

public class NativeAdListener extends AdListener {

    private LinearLayout mAdContainer;
    private View mPlaceHolder;
    private View mAdView;
    private String mAdsId;

    public NativeAdListener(LinearLayout adContainer, View placeHolder, View adView, String adsId) {
        mAdContainer = adContainer;
        mPlaceHolder = placeHolder;
        mAdView = adView;
        mAdsId = adsId;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        mAdContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        mPlaceHolder.setVisibility(View.GONE);
        // Android throws if a view that already has a parent is added again, so clearing the
        // container first lets a repeated load re-add the same ad view safely.
        mAdContainer.removeAllViews();
        mAdContainer.addView(mAdView);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        Utility.Log("ads", "open");
        HashMap<String, String> actionPropertyMap = new HashMap<String, String>();
        actionPropertyMap.put("adsId", mAdsId);
        // The container's context must be an Activity, or this cast throws.
        CleverTapAnalyticsHelper.trackEvent((Activity) mAdContainer.getContext(), "adsViewed", actionPropertyMap);
    }
}
