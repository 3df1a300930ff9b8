/*
 * Sends the network calls for a topic overview screen through one shared instance: it downloads a
 * TopicOverview, sends follow or unfollow requests, and logs follow events to CleverTap. Both
 * requests carry the same three headers, built from the stored login access token, the device ID
 * and a domain taken from Utility, and both go onto the shared Volley queue from VolleyHelper.
 * Overview results come back through TopicOverviewDownloadListener, while follow results go
 * straight to the caller's Volley listeners.
 */
package com.telrirex.news.topics.manager;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.common.BaseManager;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.topics.dto.FollowTopic;
import com.telrirex.news.topics.dto.TopicOverview;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager class to handle all operations for topic overview
 */
public class TopicOverviewManager extends BaseManager implements Constants.BundleKeys {

    private static TopicOverviewManager sInstance;

    //Topic overview download listener.
    public interface TopicOverviewDownloadListener {
        void onDownloadSucess(TopicOverview topicDetail);

        void onDownloadFailure();
    }

    private TopicOverviewManager() {}

    /**
     * To implement singleton design pattern for TopicOverviewManager class.
     *
     * @return {@link TopicOverviewManager} instance if already created else creates new instance.
     */
    public static TopicOverviewManager getInstance() {
        if (sInstance == null) {
            sInstance = new TopicOverviewManager();
        }
        return sInstance;
    }

    /**
     * To load topic details from server.
     */
    public void downloadTopicDetails(Context context, String url, final TopicOverviewDownloadListener listener) {

        // Header values are read at call time, so a token saved or cleared after login applies to
        // the very next request.
        HashMap<String,String> header = new HashMap<>();
        header.put("accessToken", PreferenceHelper.getInstance(context).getLoginUserAccessToken());
        header.put("secretKey", Utility.getDeviceUniqueId(context));
        header.put("domain", Utility.getApplicationDomain("hindi"));

        GsonRequest<TopicOverview> request = new GsonRequest<>(context, Request.Method.GET, TopicOverview.class, url, new Response.Listener<TopicOverview>() {
            @Override
            public void onResponse(TopicOverview response) {
                // A null parsed body is reported as a failure, so onDownloadSucess is only ever
                // called with a non-null overview.
                if (response == null) {
                    listener.onDownloadFailure();
                } else {
                    listener.onDownloadSucess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDownloadFailure();
            }
        }, header, null);
        // TopicDetailManager uses the same "news_detail" tag, so cancelling the queue by that tag
        // stops both kinds of detail request.
        request.setTag("news_detail");
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Sends the follow choice as headers on a GET request. The follow string is passed through
     * exactly as given, so the caller decides its form. Reply and error go straight to the
     * caller's listeners with no null check and no tag, so the listener can receive a null
     * FollowTopic, and the request cannot be cancelled by tag.
     */
    public void followTopic(Context ctx, long topicID, String title, String follow, final String url, Response.Listener<FollowTopic> listener, Response.ErrorListener errorListener) {

        Map<String, String> headers = new HashMap<>();
        headers.put("accessToken", PreferenceHelper.getInstance(ctx).getLoginUserAccessToken());
        headers.put("secretKey", Utility.getDeviceUniqueId(ctx));
        headers.put("domain", Utility.getApplicationDomain("hindi"));
        headers.put("topicID", String.valueOf(topicID));
        headers.put("follow", follow);
        // Only the title is passed through Utility.encodeString; the other header values go in
        // raw.
        headers.put("title", Utility.encodeString(title));

        GsonRequest<FollowTopic> request = new GsonRequest<>(ctx, Request.Method.GET, FollowTopic.class, url, listener, errorListener, headers, null);
        VolleyHelper.getInstance(ctx).addToRequestQueue(request);
    }

    /**
     * To send analytics data for topic
     * @param context
     * @param isToFollowTopic
     */
    public void sendTopicAnalyticsData(Activity context, boolean isToFollowTopic, String topic) {
        String event;
        // Example: isToFollowTopic true logs "topic_follow" with topicName set to topic; false
        // logs "topic_unfollow" with the same property.
        if (isToFollowTopic) {
            event = "topic_follow";
        } else {
            event = "topic_unfollow";
        }
        HashMap<String, String> actionPropertiesMap = new HashMap<>();
        actionPropertiesMap.put("topicName", topic);

        CleverTapAnalyticsHelper.trackEvent(context, event, actionPropertiesMap);
    }

    @Override
    public void cleanUp() {
        // Only the base clean-up runs, and sInstance stays set, so getInstance keeps returning
        // this same object afterwards.
        super.cleanUp();
    }
}
