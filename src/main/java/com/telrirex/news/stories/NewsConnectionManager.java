/*
 * Static helpers that build Volley GET requests, have GsonRequest parse the body into News or
 * TopicNews, and add them to the shared VolleyHelper queue. Results and errors go straight to the
 * caller's listeners. The plain news-list call applies the caller's priority and turns caching on.
 * The personalised feed call and the topic call send headers carrying the logged-in user's access
 * token, a device id and the app domain; the feed call also keeps its responses out of the cache.
 * Each request carries the caller's tag.
 */
package com.telrirex.news.stories;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.topics.dto.TopicNews;

import java.util.HashMap;
import java.util.Map;

/**
 * Network connection Class for NewsList.
 */
public class NewsConnectionManager implements Constants.BundleKeys {

    /**
     * Http connections method to call web services and get the responses.
     *
     * @param newsCategoryUrl URL for the request.
     */
    public static void downloadNewsList(Context ctx,
                                        String newsCategoryUrl,
                                        Response.Listener<News> listener,
                                        Response.ErrorListener errorListener,
                                        String tag, Request.Priority priority, boolean isCacheEnable) {

        // The caller's tag lets it cancel this request. isCacheEnable is ignored.
        GsonRequest<News> request = new GsonRequest<News>(ctx, Request.Method.GET, News.class, newsCategoryUrl, listener, errorListener);
        request.setTag(tag);
        request.setPriority(priority);
        // Stores the response in Volley's cache, so a later request for the same URL can be
        // answered from it.
        request.setShouldCache(true);
        VolleyHelper.getInstance(ctx).addToRequestQueue(request);
    }

    /**
     * Fetches the logged-in user's personalised feed. The domain header comes from
     * Utility.getApplicationDomain called with the fixed string "hindi".
     */
    public static void downloadMyFeedList(Context context, String url,
                                          Response.Listener<News>listener, Response.ErrorListener errorListener, String tag){
        Map<String, String> headers = new HashMap<>();
        headers.put("accessToken", PreferenceHelper.getInstance(context).getLoginUserAccessToken());
        headers.put("secretKey", Utility.getDeviceUniqueId(context));
        headers.put("domain", Utility.getApplicationDomain("hindi"));
        GsonRequest<News> request = new GsonRequest<>(context, Request.Method.GET, News.class, url,
                listener,errorListener , headers, null);
        request.setTag(tag);
        // Kept out of Volley's cache, so every call gets its answer from the server rather than
        // from a stored copy.
        request.setShouldCache(false);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }


    /**
     * Sends the same three headers as the feed call. The request keeps Volley's default priority
     * and caching, since neither is set on it here.
     */
    public static void downloadTopicNewsList(Context ctx,
                                             String topicNewsUrl,
                                             Response.Listener<TopicNews> listener,
                                             Response.ErrorListener errorListener,
                                             String tag, Request.Priority priority, boolean isCacheEnable) {

        HashMap<String, String> header = new HashMap<>();
        header.put("accessToken",  PreferenceHelper.getInstance(ctx).getLoginUserAccessToken());
        header.put("secretKey", Utility.getDeviceUniqueId(ctx));
        header.put("domain", Utility.getApplicationDomain("hindi"));
        GsonRequest<TopicNews> request = new GsonRequest<TopicNews>(ctx, Request.Method.GET, TopicNews.class, topicNewsUrl, listener, errorListener,header,null);

        request.setTag(tag);
        VolleyHelper.getInstance(ctx).addToRequestQueue(request);
    }
}
