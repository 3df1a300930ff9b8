/*
 * Gson model of the customAPI block. Most fields are endpoint or page URL strings, each keyed by
 * its JSON name. Alongside them sit a cache update interval, theme colours, social sharing strings
 * and Android version data, each in its own nested type.
 */
package com.telrirex.news.common.dto;

import com.google.gson.annotations.SerializedName;

public class CustomApi {

    @SerializedName("login")
    public String login;

    @SerializedName("comments")
    public String commentsUrl;

    @SerializedName("help")
    public String helpUrl;

    @SerializedName("feedback")
    public String feedbackUrl;

    @SerializedName("search")
    public String searchUrl;

    @SerializedName("suggestion")
    public String suggestionUrl;

    @SerializedName("aboutUs")
    public String aboutUsUrl;

    @SerializedName("privacyPolicy")
    public String privacyPolicyUrl;

    @SerializedName("termsAndCondition")
    public String termsAndConditionUrl;

    @SerializedName("subscription")
    public String subscription;

    /**
     * Stays 0 when the key is absent, because Gson leaves an unset primitive at its default value.
     */
    @SerializedName("cacheUpdateInterval")
    public long cacheUpdateInterval;

    @SerializedName("appTheme")
    public AppTheme appTheme;

    @SerializedName("iconURL")
    public String iconURL;

    @SerializedName("articleDetailPage")
    public String articleDetailPageUrl;

    @SerializedName("photoDetailPage")
    public String photoDetailPageUrl;

    @SerializedName("videoDetailPage")
    public String videoDetailPageUrl;

    @SerializedName("topicDetailPage")
    public String topicDetailPageUrl;

    @SerializedName("myTopics")
    public String myTopics;

    @SerializedName("selectedSection")
    public String selectedSection;

    @SerializedName("available_categories")
    public String available_categories;

    @SerializedName("notifitionBaseUrl")
    public String notifitionBaseUrl;

    @SerializedName("socialSharing")
    public SocialSharing socialSharing;

    @SerializedName("appVersionData_Android")
    public AppVersionInfo appVersionData_Android;

    public class SocialSharing {

        @SerializedName("twitter")
        public String twitter;

        @SerializedName("facebook")
        public String facebook;

        /**
         * Maps the capitalised GooglePlus key onto a lower-camel field.
         */
        @SerializedName("GooglePlus")
        public String googlePlus;
    }

    public class AppTheme {

        public String navigationBarColor;

        public String AndroidStatusBarColour;

        public String MenuSelectionColour;

        public String SelectionColour;

        public String CategoryColour;
    }

    public class AppVersionInfo {

        @SerializedName("expiredAppMessage")
        public String expiredAppMessage;

        @SerializedName("latestVersion")
        public String latestVersion;

        /**
         * Version numbers are held as plain strings; this class does not parse or compare them.
         */
        @SerializedName("minimumSupportedVersion")
        public String minimumSupportedVersion;

        @SerializedName("updateAppMessage")
        public String updateAppMessage;
    }
}
