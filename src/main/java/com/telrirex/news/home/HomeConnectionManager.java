/*
 * Queues a GET for the home news feed at the given url, parses the JSON into HomeNews and passes
 * it to the success or error listener.
 */
package com.telrirex.news.home;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.home.dto.HomeNews;

public class HomeConnectionManager {

    public static void downloadHomeNewsList(Context context, String url, Response.Listener<HomeNews> successListener,
                                            Response.ErrorListener errorListener, String tag) {


        GsonRequest<HomeNews> homeNewsRequest = new GsonRequest<>(context, Request.Method.GET, HomeNews.class, url,
                successListener, errorListener);

        // The tag lets the caller cancel this download by tag, and with caching enabled Volley may
        // answer from a stored copy of the feed.
        homeNewsRequest.setTag(tag);
        homeNewsRequest.setShouldCache(true);
        VolleyHelper.getInstance(context).addToRequestQueue(homeNewsRequest);
    }
}
