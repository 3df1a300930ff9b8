package com.telrirex.news.video;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.telrirex.news.common.BaseManager;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.video.dto.VideoItem;

/**
 * @file VideoConnectionManager.java
 */
public class VideoConnectionManager extends BaseManager {

    /**
     * Used to download video list
     *
     * @param context
     * @param url
     * @param responseListener
     * @param errorListener
     * @param requestTag
     */
    public static void downLoadVideoList(final Context context, String url,
                                         Response.Listener<News> responseListener,
                                         Response.ErrorListener errorListener,
                                         String requestTag) {
        // The context supplies both the request's context and the shared VolleyHelper queue; the
        // parsed News body arrives on responseListener.
        GsonRequest<News> request = new GsonRequest<>(context, Request
                .Method.GET, News.class, url,
                responseListener, errorListener);
        // The tag lets callers cancel this request through the queue by the same string.
        request.setTag(requestTag);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Used to download a video
     *
     * @param context
     * @param url
     * @param responseListener
     * @param errorListener
     * @param requestTag
     */
    public static void downLoadVideoDetail(final Context context, String url,
                                           Response.Listener<VideoItem> responseListener,
                                           Response.ErrorListener errorListener,
                                           String requestTag) {
        // Same pattern as the list download, but the body is parsed as a single VideoItem.
        GsonRequest<VideoItem> request = new GsonRequest<>(context,
                Request.Method.GET, VideoItem.class, url,
                responseListener, errorListener);
        // Tagging allows pending detail requests to be cancelled by tag.
        request.setTag(requestTag);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

}
