/*
 * Sends Google Analytics hits through the Tracker held by WeltaViaApplication. trackPageView sets
 * a screen name and sends a screen view. trackEvent sends a category/action/label event. Both then
 * ask GoogleAnalytics to dispatch locally queued hits at once, and both do nothing when the
 * activity is null. The string constants are the screen names and event labels that callers pass
 * as arguments.
 */
package com.telrirex.news.common;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telrirex.news.common.ui.WeltaViaApplication;

public class AnalyticsTrackingHelper {
    /**
     * Screen names and event strings are sent exactly as written, so changing one splits its
     * reports from earlier data.
     */
    public static final String NEWS_DETAIL="News_Detail";
    public static final String RATE_APP_TAPPED="Rate_App_Tapped";
    public static final String FEEDBACK_TAPPED="Feedback_Tapped";

    public static final String SELECTED_CATEGORY = "category_selected";
    public static final String MENU_SELECTED = "menu_selected";
    public static final String SEARCH_BUTTON_TAPPEED="Search_Button_tapped";
    public static final String SOCIAL="Social";
    public static final String FACEBOOK_TAPPED="facebook_tapped";
    public static final String TWITTER_TAPPED="twitter_tapped";
    public static final String GOOGLE_PLUS_TAPPED="google_plus_tapped";
    public static final String CUSTOMIZE_HOME="Customize_Home";
    public static final String RATE_APP="Rate_App";
    public static final String FEEDBACK="Feedback";
    public static final String ABOUT_US="About_Us";
    public static final String PRIVATE_POLICY="Privacy_Policy";
    public static final String TERMS_AND_CONDITION="Terms_And_Conditions";
    public static final String NOTIFICATION_HUB="Notification_Hub";
    public static final String LIVE_TV="Live_Tv";
    public static final String VIDEO_DETAILS="Video_Detail";
    public static final String PHOTO_DETAIL="Photo_Detail";
    public static final String MENU="Menu";
    public static final String SEARCH="search";
    public static final String SOCIAL_PAGE = "social_page";
    public static final String FACEBOOK_SHARING="facebook_sharing";
    public static final String TWITTER_SHARING="twitter_sharing";
    public static final String GOOGLE_PLUS_SHARING="google_plus_sharing";
    public static final String WHATS_APP_SHARING="whatsApp_sharing";
    public static final String EMAIL_SHARING="email_sharing";
    public static final String MESSAGE_SHARING="message_sharing";
    public static final String COMMENTS="Comments";





    /*
         This action shall be triggered once a user selects page in the App
    */
    public static void trackPageView(final Activity activity, final String pageView) {
        if(activity != null) {
            // Assumes the application object is a WeltaViaApplication; any other application class
            // fails the cast.
            Tracker tracker = ((WeltaViaApplication) activity.getApplication()).getTracker();
            // The screen name is set on the shared tracker, so it stays attached to later hits
            // from that tracker until another page view replaces it.
            tracker.setScreenName(pageView);
            tracker.send(new HitBuilders.AppViewBuilder().build());
            // Dispatching right away sends this hit now instead of leaving it queued for the SDK's
            // periodic dispatch.
            GoogleAnalytics.getInstance(activity.getBaseContext()).dispatchLocalHits();
        }
    }

    /*
        This action shall be triggered once a user taps on any button or link in the App
    */
    public static void trackEvent(final Activity activity,
                                  final String category, final String action, final String label) {
        // Same null guard and application cast as trackPageView.
        if(activity != null) {
            Tracker tracker = ((WeltaViaApplication) activity.getApplication()).getTracker();
            // The event goes out with whatever screen name the last trackPageView set on this
            // tracker.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
            GoogleAnalytics.getInstance(activity.getBaseContext()).dispatchLocalHits();
        }
    }
}
