/*
 * Downloads topic lists through one shared instance and reports the results through
 * TopicsListener. downloadTopicsList fetches a general list with a plain GET.
 * downloadUserTopicList fetches the logged-in user's list with a POST that carries the access
 * token, device ID and domain headers. Both parse the reply into TopicItem, tag the request
 * "topic_list" and queue it on VolleyHelper's shared queue.
 */
package com.telrirex.news.topics.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.common.BaseManager;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.topics.dto.TopicItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager class to handle all operations for topic list
 */
public class TopicsManager extends BaseManager implements Constants.BundleKeys {

    private static TopicsManager sInstance;

    //Topic list download listener.
    public interface TopicsListener {
        void onDownloadSuccess(TopicItem topicItem);

        /**
         * error is null when the server answered but the parsed body was null, so implementations
         * must check it before reading networkResponse.
         */
        void onDownloadFailure(VolleyError error);
    }

    private TopicsManager() {}

    /**
     * To implement singleton design pattern for TopicsManager class.
     *
     * @return {@link TopicsManager} instance if already created else creates new instance.
     */
    public static TopicsManager getInstance() {
        if (sInstance == null) {
            sInstance = new TopicsManager();
        }
        return sInstance;
    }

    /**
     * To load topic list from server.
     */
    public void downloadTopicsList(Context context, String url, final TopicsListener listener) {
        GsonRequest<TopicItem> request = new GsonRequest<>(context, Request.Method.GET, TopicItem.class, url, new Response.Listener<TopicItem>() {
            @Override
            public void onResponse(TopicItem response) {
                // A null body is passed on as a failure with no VolleyError, so success is only
                // ever called with a non-null TopicItem.
                if (response == null) {
                    listener.onDownloadFailure(null);
                } else {
                    listener.onDownloadSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDownloadFailure(error);
            }
        });
        // Both list requests share this tag, so cancelling by it stops either kind.
        request.setTag("topic_list");
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * To load user topic list from server.
     */
    public void downloadUserTopicList(Context context, String url, final TopicsListener listener) {
        // Header values are read when the call is made. An empty token still sends the request,
        // which is why MyTopicsFragment checks for a stored token before calling.
        Map<String, String> headers = new HashMap<>();
        headers.put("accessToken", PreferenceHelper.getInstance(context).getLoginUserAccessToken());
        headers.put("secretKey", Utility.getDeviceUniqueId(context));
        headers.put("domain", Utility.getApplicationDomain("hindi"));

        // Unlike downloadTopicsList, this request is a POST and carries the auth headers built
        // above.
        GsonRequest<TopicItem> request = new GsonRequest<>(context, Request.Method.POST, TopicItem.class, url, new Response.Listener<TopicItem>() {
            @Override
            public void onResponse(TopicItem response) {
                if (response == null) {
                    listener.onDownloadFailure(null);
                } else {
                    listener.onDownloadSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDownloadFailure(error);
            }
        }, headers, null);
        request.setTag("topic_list");
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public void cleanUp() {
        // Only the base clean-up runs, and sInstance stays set, so getInstance keeps returning
        // this same object afterwards.
        super.cleanUp();
    }
}
