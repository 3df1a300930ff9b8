/*
 * Loads the latest notifications from the configured notification server and shows them in a
 * recycler list. The list object is shared between the request callback, which refills it, and the
 * adapter, which displays it. Tapping a row turns every notification into a NewsItem, then either
 * opens a web URL in SettingsActivity or passes the whole list and the tapped position to the item
 * click listener.
 */
package com.telrirex.news.settings.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.RecyclerViewFragment;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.settings.dto.NotificationHubItem;
import com.telrirex.news.settings.dto.Notifications;
import com.telrirex.news.settings.ui.adapter.NotificationHubAdapter;
import com.telrirex.news.stories.dto.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationHubFragment extends RecyclerViewFragment implements View.OnClickListener {

    /**
     * The adapter receives this same list object; downloads refill it in place and notify the
     * adapter, so it must never be replaced.
     */
    List<NotificationHubItem> mNotificationList = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is disabled, so the list loads once per activity creation.
        mSwipeRefreshLayout.setEnabled(false);

        mActionBarListener.setActionBarTitle(getString(R.string.settings_notification_hub));
        // Volley delivers responses later on the main thread, so the adapter set just below is in
        // place before onResponse uses it.
        downloadNotifications();

        mRecyclerView.setAdapter(new NotificationHubAdapter(mNotificationList,this));
        AnalyticsTrackingHelper.trackPageView(getActivity(), "Notification_Hub");

    }

    private void downloadNotifications(){
        // Offline, it shows an alert and sends no request, leaving the list empty.
        if(!Network.isAvailable(getActivity())){
            Utility.showNoNetworkAlert(getActivity());
            return;
        }

        // The request asks for 10 items for an Android device through the request headers.
        String url = ConfigManager.getInstance().getConfiguration().customAPI.notifitionBaseUrl+"/notificationList";
        Map<String, String> headers = new HashMap<>();
        headers.put("device_type", "android");
        headers.put("count", "10");

        GsonRequest<Notifications> gsonRequest = new GsonRequest<Notifications>(getActivity(),
                Request.Method.GET, Notifications.class, url, new Response.Listener<Notifications>() {
            @Override
            public void onResponse(Notifications response) {

                // The fragment may have been detached before the response arrived; returning
                // avoids touching its views.
                if(getActivity() == null)
                    return;
                hideProgressBar();
                // A null or empty result shows the empty view and leaves the current list as it
                // was.
                if (response == null || response.latestNotifications == null
                        || response.latestNotifications.isEmpty()) {
                    showEmptyView();
                }
                else {
                    mNotificationList.clear();
                    mNotificationList.addAll(response.latestNotifications);
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(getActivity() == null)
                    return;
                hideProgressBar();
                showEmptyView();

            }
        }, headers, null);

        // Tags the request with this fragment's string so queued requests can be cancelled by that
        // tag.
        gsonRequest.setTag(this.toString());
        VolleyHelper.getInstance(getActivity()).addToRequestQueue(gsonRequest);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_holder:
                // The row's position is read from the view tag that the adapter sets.
                int position = (int) v.getTag();
                News news = new News();
                List<NewsItem> newsItemList = new ArrayList<>();
                // Converts every notification, so each position in the news list matches the same
                // position in mNotificationList.
                for (NotificationHubItem item : mNotificationList) {
                    NewsItem newsItem = new NewsItem();
                    newsItem.newsType = item.type;
                    // Type 5 items carry a web URL instead of a numeric news id
                    if(item.type == 5){
                        newsItem.webUrl = item.newsId;
                    }else {
                        // Types other than 5 expect newsId to hold a number.
                        newsItem.newsID = Long.parseLong(item.newsId);
                    }
                    newsItem.title = item.message;
                    try {
                        newsItem.timestamp = Long.parseLong(item.timeStamp);
                    } catch (NumberFormatException e) {
                        // Leave the time unset when the timestamp is missing or not a number.
                    }
                    newsItemList.add(newsItem);
                }
                news.news = newsItemList;

                // Type 5 opens SettingsActivity with the URL under the "web_url" extra; other
                // types go to the host's news item handler.
                if(news.news.get(position).newsType==5){
                    startActivity(new Intent(getActivity(), SettingsActivity.class)
                            .putExtra("web_url",news.news.get(position).webUrl));
                }else {
                    mItemClickListener.onNewsItemClick(news, position);
                }
                break;
            default:
                break;

        }
    }
}
