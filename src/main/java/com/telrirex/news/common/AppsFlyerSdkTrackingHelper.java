package com.telrirex.news.common;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the app's in-app events to the AppsFlyer SDK.
 */
public class AppsFlyerSdkTrackingHelper {

    public static void trackEvent(Context ctx, String eventName, Map<String, String> values) {
        // The SDK takes Object values, so the strings are copied into a new map; a null map throws
        // here.
        AppsFlyerLib.getInstance().trackEvent(ctx, eventName, new HashMap<String, Object>(values));
    }
}
