package com.telrirex.news.topics.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.common.BaseManager;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.VolleyHelper;

/**
 * Manager class to handle all operations for topic detail
 */
public class TopicDetailManager extends BaseManager {

    /**
     * Lazy singleton with no synchronization, so getInstance must be called from one thread,
     * normally the main thread.
     */
    private static TopicDetailManager sInstance;

    //Topic Detail download listener.
    public interface TopicDetailDownloadListener {
        public void onDownloadSucess(NavigationItem topicDetail);
        public void onDownloadFailure();
    }

    private TopicDetailManager() {}

    /**
     * To implement singleton design pattern for TopicDetailManager class.
     * @return {@link TopicDetailManager} instance if already created else creates new instance.
     */
    public static TopicDetailManager getInstance() {
        if (sInstance == null) {
            sInstance = new TopicDetailManager();
        }
        return sInstance;
    }

    /**
     * To load topic details from server.
     * @param context Context.
     * @param url
     */
    public void downloadTopicDetails(Context context, String url, final TopicDetailDownloadListener listener) {
        // A null parsed body counts as a failure, so callers only ever receive a non-null
        // NavigationItem on success.
        GsonRequest<NavigationItem> request = new GsonRequest<>(context, Request.Method.GET, NavigationItem.class, url, new Response.Listener<NavigationItem>() {
            @Override
            public void onResponse(NavigationItem response) {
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
        });
        // Shares the "news_detail" tag with the overview request, so cancelling by that tag stops
        // both.
        request.setTag("news_detail");
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public void cleanUp() {
        // Clearing the instance first makes the next getInstance build a fresh manager after
        // cleanup.
        sInstance = null;
        super.cleanUp();
    }
}
