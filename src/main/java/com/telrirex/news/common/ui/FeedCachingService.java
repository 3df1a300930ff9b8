package com.telrirex.news.common.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.Configuration;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.UrlUtils;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.stories.NewsConnectionManager;
import com.telrirex.news.stories.StoryDetailManager;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.dto.StoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Background service that caches the user's chosen offline categories: it fetches each section
 * list, then every article in those lists, and stops once every list and article detail request
 * has answered, at once when no category is selected.
 */
public class FeedCachingService extends Service implements Response.Listener<News>, Response.ErrorListener {
    public static final String TAG = FeedCachingService.class.getSimpleName();
    private List<NavigationItem> selectedItemList = new ArrayList<>();
    private int mDownloadedItemCount = 0;
    /**
     * Static so other components can check whether caching is running; it is set in onCreate and
     * cleared in onDestroy.
     */
    public static Boolean serviceRunning = false;
    private int totalItem = 0;
    private boolean isShownNotification = true;
    private RequestQueue mRequestQueue;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // Notification is shown by default; an intent extra can turn it off, and a missing key
            // reads as false.
            isShownNotification = intent.getExtras().getBoolean("show_notification");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // A process that NetworkChangeReceiver starts has no configuration yet; it is downloaded
        // first, as the home screen does.
        if (ConfigManager.getInstance().getConfiguration() == null) {
            ConfigManager.getInstance().downloadConfiguration(this, getString(R.string.base_url) + "?version=" + Float.parseFloat("3.0"),
                    new ConfigManager.ConfigDownloadListener() {
                        @Override
                        public void onDownloadSuccess(Configuration configuration) {
                            cacheSelectedSections();
                        }

                        @Override
                        public void onDownFailure() {
                            stopSelf();
                        }
                    }, TAG);
        } else {
            cacheSelectedSections();
        }
    }

    private void cacheSelectedSections() {
        List<NavigationItem> list = ConfigManager.getInstance().getNavigationItems();
        // The preference is a comma-separated title list; whitespace around commas is trimmed, so
        // "India , World" matches "India" and "World", case-insensitively.
        List<String> selectedItems =
                Arrays.asList(PreferenceHelper.getInstance(this).getOfflineCategoryItem().split("\\s*,\\s*"));

        for (NavigationItem navigationItem : list) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (navigationItem.title.equalsIgnoreCase(selectedItems.get(i))) {
                    selectedItemList.add(navigationItem);
                }
            }
        }

        // Each section list counts as one answer to wait for, as each article does.
        totalItem = selectedItemList.size();
        if (selectedItemList != null && selectedItemList.size() > 0) {
            String url;
            for (int i = 0; i < selectedItemList.size(); i++) {
                // Sections that have subsections are cached through their first child's page only.
                if (selectedItemList.get(i).children != null && selectedItemList.get(i).children.size() > 0) {
                    url = UrlUtils.getNewsFinalUrl(selectedItemList.get(i).children.get(0).sectionPageURL, 0);
                    Utility.Log("section url is", url);
                    NewsConnectionManager.downloadNewsList(this, url, this, this, "", Request.Priority.LOW, true);
                } else {
                    url = UrlUtils.getNewsFinalUrl(selectedItemList.get(i).sectionPageURL, 0);
                    NewsConnectionManager.downloadNewsList(this, url, this, this, "", Request.Priority.LOW, true);
                    Utility.Log("section url is", selectedItemList.get(i).sectionPageURL);
                }
            }
        } else {
            stopSelf();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onResponse(News response) {

        if (response != null && response.news != null && response.news.size() > 0) {
            for (int i = 0; i < response.news.size(); i++) {
                // totalItem grows by the detail requests of each list as the list arrives.
                totalItem++;

                // The "@newsID" placeholder in the configured URL is replaced with each article's
                // id.
                String url = ConfigManager.getInstance().getConfiguration().customAPI.articleDetailPageUrl
                        .replace("@newsID", String.valueOf(response.news.get(i).newsID));
                StoryDetailManager.getInstance().downloadNewsDetail(this, url, Request.Priority.LOW,
                        getNewsDetailDownloadListener());
            }
        }
        checkForDownloadComplete();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed list stops the caching with no notification, and the caching stays queued
        // for the next network change.
        stopSelf();
    }

    /**
     * Each list that arrives and each detail request, whether it succeeds or fails, counts once;
     * the service stops once every one has answered.
     */
    private void checkForDownloadComplete() {
        mDownloadedItemCount++;
        Utility.Log("number of items downloaded", "" + mDownloadedItemCount);
        if (mDownloadedItemCount >= totalItem) {
            Utility.Log(TAG, "Killing service");
            if (isShownNotification) {
                sendNotification();
            }
            // caching time is stored in seconds
            PreferenceHelper.getInstance(this).setCachingTime(System.currentTimeMillis()
                    / 1000L);
            stopSelf();
        }
    }


    private StoryDetailManager.StoryDetailDownloadListener getNewsDetailDownloadListener() {
        return new StoryDetailManager.StoryDetailDownloadListener() {
            @Override
            public void onDownloadSuccess(StoryItem storyItem) {
                checkForDownloadComplete();
            }

            @Override
            public void onDownloadFailure() {
                checkForDownloadComplete();
            }
        };
    }

    public void sendNotification() {
        // Clears the queued-caching flag. This happens only when a notification is sent.
        PreferenceHelper.getInstance(this).setCachingDataInQueue(false);
        // An intent that names no screen makes tapping the notification open nothing; with
        // auto-cancel set, the tap just dismisses it. The intent is kept to this app and, from
        // API 23, cannot be changed by others.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent().setPackage(getPackageName()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources()
                        .getString(R.string.offline_category_added))
                .setAutoCancel(true);

        if (Utility.isLollipopAndAbove()) {
            builder.setSmallIcon(R.drawable.ic_notification_lollipop);
        } else {
            builder.setSmallIcon(R.drawable.notification_icon);
        }

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // A fixed id of 1 means each new completion replaces the earlier notification.
        notificationManager.notify(1, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
        serviceRunning = false;
    }
}
