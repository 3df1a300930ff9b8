/*
 * Fetches one daily brief feed as JSON through the app's shared Volley queue; GsonRequest parses
 * it into a DailyBriefFeed and the result goes to one callback. fetchFeed stores the callback,
 * then queues a tagged GET. The listener and errorListener fields pass success or failure to
 * whichever callback was stored last, so overlapping fetches on one instance all report to the
 * latest caller. BRIEF_LOAD_TAG lets callers cancel these requests as a group.
 */
package com.telrirex.news.dailybrief;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.dailybrief.dto.DailyBriefFeed;
import com.telrirex.news.dailybrief.dto.DailyBriefSection;

import java.util.ArrayList;

public class DailyBriefConnectionManager {
    /**
     * Daily brief request tag
     * to cancel unwanted requests
     */
    public static final String BRIEF_LOAD_TAG = "DailyBrief_tag";

    String TAG = DailyBriefConnectionManager.class.getSimpleName();

    private DailyBriefSection[] sections;

    private ArrayList<NewsItem> items;

    private String adId;

    private Context mContext;

    private RequestQueue mRequestQueue;

    DailyBriefDownloadCompleted completeCallBack;

    Response.Listener<DailyBriefFeed> listener = new Response
            .Listener<DailyBriefFeed>()
    {
        @Override
        public void onResponse(DailyBriefFeed response) {
            Log.d(TAG, String.valueOf(response));
            // A null parsed response is reported as a failure, not as an empty feed.
            if ( response != null ) {
                completeCallBack.onDownloadComplete(response);
            } else {
                completeCallBack.onDownloadFailed();
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            completeCallBack.onDownloadFailed();
        }
    };

    public DailyBriefConnectionManager(Context context){
        mContext =context;
        // The queue comes from the VolleyHelper singleton, so cancelAll with BRIEF_LOAD_TAG on
        // that queue also reaches these requests.
        mRequestQueue = VolleyHelper.getInstance(mContext).mRequestQueue;
        items = new ArrayList<>();
    }

    public DailyBriefSection[] getSections() {
        return sections;
    }

    public ArrayList<NewsItem> getItems(int index) {
        return items;
    }

    public String getAdId() {
        return adId;
    }

    public void fetchFeed(String url, DailyBriefDownloadCompleted onFinish) {
        GsonRequest<DailyBriefFeed> req = new GsonRequest<DailyBriefFeed>
                (mContext, Request.Method.GET, DailyBriefFeed.class, url, listener, errorListener);
        // The callback is stored before the request is queued, so no response can reach a listener
        // with an unset callback.
        completeCallBack = onFinish;
        // Set a tag so that we can cancel it
        req.setTag(BRIEF_LOAD_TAG);
        mRequestQueue.add(req);
    }

    public interface DailyBriefDownloadCompleted {

        public void onDownloadComplete(DailyBriefFeed briefFeed);

        public void onDownloadFailed();

    }
}
