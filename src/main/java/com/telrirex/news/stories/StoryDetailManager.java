/*
 * A lazily created singleton that downloads one story's detail JSON into a StoryItem and reports
 * the outcome through a two-method callback. downloadNewsDetail turns both a null parsed body and
 * any Volley error into onDownloadFailure, so callers handle either a non-null item or a failure.
 * cleanUp drops the singleton, so the next getInstance builds a new one.
 */
package com.telrirex.news.stories;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.common.BaseManager;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.dto.StoryItem;

public class StoryDetailManager extends BaseManager {

    public News mNewsDetailItems;
    private static StoryDetailManager sInstance;

    /**
     * Private constructor to force the instantiation of the class using {@link #getInstance()}.
     */
    private StoryDetailManager() {
    }

    /**
     * @return Static instance of the {@link StoryDetailManager} class.
     */
    public static StoryDetailManager getInstance() {
        if (sInstance == null) {
            sInstance = new StoryDetailManager();
        }
        return sInstance;
    }

    public void downloadNewsDetail(Context context, String url, Request.Priority priority, final StoryDetailDownloadListener listener) {

        GsonRequest<StoryItem> request = new GsonRequest<>(context, Request.Method.GET, StoryItem.class, url,
                new Response.Listener<StoryItem>() {
                    @Override
                    public void onResponse(StoryItem response) {
                        // A body that parsed to null counts as a failure, so onDownloadSuccess
                        // only ever receives a real item.
                        if (response == null) {
                            listener.onDownloadFailure();
                        } else {
                            listener.onDownloadSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDownloadFailure();
            }
        });
        request.setPriority(priority);
        // Tagging the request with its URL lets a caller cancel this download from the queue by
        // using the same URL string as the tag.
        request.setTag(url);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }


    @Override
    public void cleanUp() {
        // Clearing the static reference first means the next getInstance creates a fresh manager;
        // references that callers already hold still point to the old one.
        sInstance = null;
        super.cleanUp();
    }


    /**
     * interface to notify the story detail download status.
     */
    public interface StoryDetailDownloadListener {

        void onDownloadSuccess(StoryItem response);

        void onDownloadFailure();
    }

}
