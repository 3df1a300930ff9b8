/*
 * Fetches the logged-in user's topics once, when the service is created, and rebuilds the stored
 * suggested-topics table from them. onCreate posts to the configured myTopics URL with
 * access-token, device-id and domain headers. The response handler writes each topic through
 * FavoriteHelper, reports a "topic_follow" CleverTap event for each one, sends an
 * "action_topic_download" local broadcast, and stops the service. An error or a null response
 * stops it without touching the table or broadcasting.
 */
package com.telrirex.news.common.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.topics.dto.SuggestedTopic;
import com.telrirex.news.topics.dto.TopicItem;

import java.util.HashMap;
import java.util.Map;

public class MyTopicService extends Service implements Constants.BundleKeys {

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String myTopicUrl = ConfigManager.getInstance().getConfiguration().customAPI.myTopics;
        Map<String, String> headers = new HashMap<>();
        headers.put("accessToken", PreferenceHelper.getInstance(MyTopicService.this).getLoginUserAccessToken());
        headers.put("secretKey", Utility.getDeviceUniqueId(this));
        // The domain header is built from the fixed "hindi" value given to getApplicationDomain.
        headers.put("domain", Utility.getApplicationDomain("hindi"));

        GsonRequest<TopicItem> request = new GsonRequest<>(MyTopicService.this, Request.Method.POST, TopicItem.class, myTopicUrl,
                new Response.Listener<TopicItem>() {
                    @Override
                    public void onResponse(TopicItem response) {
                        // A null reply stops the service and keeps the table as it was.
                        if (response == null) {
                            MyTopicService.this.stopSelf();
                        } else {
                            // The table is cleared before anything is added, so a reply with a
                            // null or empty topic list leaves it empty and still sends the
                            // broadcast.
                            FavoriteHelper.getInstance().clearSuggestedTopicsTable();
                            if (response.topic != null && response.topic.size() > 0) {
                                for (int i = 0; i < response.topic.size(); i++) {
                                    Utility.Log("position", "" + i + response.topic.get(i).topicID);
                                    TopicItem.Topics topic = response.topic.get(i);
                                    SuggestedTopic suggestedTopic = new SuggestedTopic();
                                    suggestedTopic.topicID = topic.topicID;
                                    suggestedTopic.title = topic.title;
                                    FavoriteHelper.getInstance().addSuggetedTopic(suggestedTopic, MyTopicService.this);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("topicName", topic.title);
                                    sendCleverTapAnalyticsData(map);
                                }
                            }
                            // Tells local listeners that the suggested-topics table has been
                            // rebuilt.
                            Intent intent = new Intent("action_topic_download");
                            LocalBroadcastManager.getInstance(MyTopicService.this).sendBroadcast(intent);
                            MyTopicService.this.stopSelf();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyTopicService.this.stopSelf();
            }
        }, headers, null
        );
        request.setTag("topic_list");
        // The request runs on the shared Volley queue; the service keeps running until one of the
        // handlers calls stopSelf.
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.Log("service", "Killed");
    }

    /**
     * Pushes one "topic_follow" event for each topic written, with the topic title under
     * "topicName".
     */
    private void sendCleverTapAnalyticsData(Map map) {
        // The application context must be a WeltaViaApplication, or this cast throws.
        CleverTapAPI cleverTapAPI = ((WeltaViaApplication) getApplicationContext()).getCleverTapApi();
        cleverTapAPI.event.push("topic_follow", map);
    }
}
