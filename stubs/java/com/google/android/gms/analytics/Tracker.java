// Stand-in for Google Analytics' Tracker: it keeps every hit it is sent, with the screen name
// set at the time.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final GoogleAnalytics.Logger mLogger;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;

    Tracker(String trackingId, GoogleAnalytics.Logger logger) {
        mTrackingId = trackingId;
        mLogger = logger;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put(HitBuilders.SCREEN_NAME, mScreenName);
        }
        mHits.add(hit);
        if (mLogger.isVerbose()) {
            Log.v("GoogleAnalytics", mTrackingId + " hit " + hit);
        }
    }
}
