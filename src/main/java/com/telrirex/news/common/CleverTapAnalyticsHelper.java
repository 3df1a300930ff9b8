/*
 * Wraps the CleverTapAPI instance held by WeltaViaApplication. trackEvent pushes named events with
 * a parameter map. The profile methods write and read user properties such as the push opt-in
 * flag, do-not-disturb status and window, and multi-value lists. Every method checks the activity
 * for null first: writers then do nothing, and readers return defaults (push on, DND off, "00:00"
 * times, null string or array). The constants are event names and property or parameter keys
 * shared with callers.
 */
package com.telrirex.news.common;

import android.app.Activity;

import com.clevertap.android.sdk.CleverTapAPI;
import com.telrirex.news.common.ui.WeltaViaApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class CleverTapAnalyticsHelper {
    public static final String PageViewEvent="PageView";
    public static final String SETTING_EVENT="settingsChanged";
    public static final String READ_LATER_EVENT="readLater";
    public static final String READ_OFFLINE="readOffline";

    public static final String PRIVACY = "privacy";
    public static final String HELP = "help";

    /**
     * All category names packed into one comma-separated string rather than a list.
     */
    public static final String ALL_CATEGORIES ="Breaking News,News,Sports,Business Updates,Entertainment";
    public static final String SEARCH_EVENT="Search";
    public static final String SHARE_EVENT="share";
    public static final String ARTICLE_VIEWED="ArticleViewed";
    public static final String ADS_EVENT="adsViewed";
    public static final String GALLERY_VIEW_EVENT="GalleryView_Photo";
    public static final String VIDEO_VIEWED="GalleryView_Video";
    public static final String LIVE_TV_EVENT="liveTV";
    public static final String APP_RATED="appRated";
    public static final String ERROR="error";
    public static final String FEEDBACK="feedback";
    public static final String RATE_APP_TAPPED="Rate_App_Tapped";
    public static final String FEEDBACK_TAPPED="Feedback_Tapped";
    public static final String ABOUT_US = "AboutUs";
    public static final String TERMS_AND_CONDITION = "termsAndCondition";
    public static final String NOTIFICATION_EVENT="Notification";
    public static final String CHANNEL = "channel";
    public static final String PAGE = "page";
    public static final String DATE = "date";
    public static final String LOGIN_EVENT = "Login";
    public static final String ADS_ID = "adsId";
    public static final String TOPIC = "topic";
    public static final String CATEGORY = "categories";
    public static final String TOPIC_NAME = "topicName";
    public static final String KEYWORD = "keyword";
    public static final String STATUS = "notificationStatus";
    public static final String SECTION = "section";
    public static final String SUB_SECTION = "subSection";
    public static final String TITLE = "title";
    public static final String NEWS_TYPE = "newsType";
    public static final String NEWS_ID = "newsID";

    public static final String FOLLOW_TOPIC = "topic_follow";
    public static final String UNFOLLOW_TOPIC ="topic_unfollow";

    public static final String TOPIC_VIEWED = "topicViewed";
    public static final String NUMBER_OF_IMAGE = "numberOfImagesViewed";

    public static final String DND_STATUS = "DNDStatus";
    public static final String DND_FROM = "DNDFrom";
    public static final String DND_TO = "DNDTo";

    public static final String EMAIL_ID = "emailId";
    public static final String NOTIFICATION_CATEGORY = "notification_category";
    public static final String TIME_SEEN = "timeSeen";

    public static final String NIGHT_MODE = "nightMode";

    /**
     * Profile property holding the push opt-in flag, written by enablePushNotification and read by
     * isPushNotificationEnabled.
     */
    public static final String PROFILE_KEY_PUSH="MSG-push";



    /*
        This action shall be triggered once a user taps on any button or link in the App
    */

    public static void trackEvent(final Activity activity,final String eventName, final Map params) {
        // The params map is handed straight to CleverTap; a null map is not checked here.
        if(activity != null) {
            CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
            cleverTapAPI.event.push(eventName, params);
        }
    }

    /**
     * Adds values to and removes values from one multi-value property in two separate calls, with
     * additions pushed first. Either list may be null to skip that step.
     */
    public static void sendMultivalueData(final Activity activity,final String key, ArrayList<String> toAdd, ArrayList<String> remove) {
        if(activity != null) {
            CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
            if(toAdd != null)
                cleverTapAPI.profile.addMultiValuesForKey(key,toAdd);
            if(remove != null)
                cleverTapAPI.profile.removeMultiValuesForKey(key,remove);
        }
    }

    public static void enablePushNotification(final Activity activity,boolean status) {
        if(activity != null) {
            CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put(PROFILE_KEY_PUSH, status);
            cleverTapAPI.profile.push(profileUpdate);
        }
    }


    /**
     * A missing property or null activity counts as enabled, so users who never chose are treated
     * as opted in. The cast unboxes, so the stored value must be a Boolean.
     */
    public static boolean isPushNotificationEnabled(final Activity activity) {
            if (activity != null) {
                CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
                Object isEnable = cleverTapAPI.profile.getProperty(PROFILE_KEY_PUSH);
                if (isEnable != null) {
                    return (boolean) isEnable;
                }
            }

        return true;
    }

    /**
     * Unlike the push flag, a missing DND property or null activity means DND is off.
     */
    public static boolean isDoNotDisturbEnabled(final Activity activity) {
        if(activity != null) {
            CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
            Object isDND = cleverTapAPI.profile.getProperty(DND_STATUS);
            if (isDND   != null) {
                return  (boolean) isDND;
            }
        }
        return  false;
    }

    /**
     * GetProfileData returns null both when the property is absent and when the activity is null.
     * Either case yields "00:00".
     */
    public static String getDoDFromTime(final Activity activity) {
        String from  = GetProfileData(activity, DND_FROM);
        if(from == null){
            from = "00:00";
        }
        return  from;
    }

    /**
     * Same fallback as getDoDFromTime, applied to the DND end time.
     */
    public static String getDoDToTime(final Activity activity){
         String to =  GetProfileData(activity, DND_TO);
        if(to == null){
            to = "00:00";
        }
           return  to;
    }

    /**
     * Wraps one key/value pair in a single-entry map. The overload below pushes a caller-built map
     * in one call.
     */
    public static void profileUpdate(final Activity activity, String key, String value) {
        if(activity != null) {
            CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put(key, value);
            cleverTapAPI.profile.push(profileUpdate);
        }
    }

    public static void profileUpdate(final Activity activity, HashMap<String, Object> values) {
        if(activity != null) {
            CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
            cleverTapAPI.profile.push(values);
        }
    }


    /**
     * The property is cast to String. An absent property gives null, but one stored with another
     * type throws ClassCastException.
     */
    public static String GetProfileData(final Activity activity, String key) {
        String value = null;
        if(activity != null) {
            CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
            value = (String) cleverTapAPI.profile.getProperty(key);
        }
        return  value;
    }

    /**
     * Copies a property stored as a JSONArray into a String array. An absent or empty list returns
     * null, not an empty array. Any entry getString cannot read becomes "". For example,
     * ["Sports","News"] gives {"Sports","News"}.
     */
    public static  String[] GetProfileCatagories(final Activity activity, String key) {
        String[] values = null;
        if(activity != null) {
            CleverTapAPI cleverTapAPI = ((WeltaViaApplication) activity.getApplication()).getCleverTapApi();
            JSONArray list = (JSONArray) cleverTapAPI.profile.getProperty(key);
            if(list != null && list.length() > 0) {
                values = new String[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    try {
                        values[i] = list.getString(i);
                    } catch (Exception e) {
                        values[i] = "";
                    }
                }
            }
        }
        return  values;
    }
    }
