package com.telrirex.news.common.ui;

import android.app.Application;
import android.content.Context;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.telrirex.news.R;
import com.telrirex.news.storage.FavoriteHelper;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application Class.
 */
public class WeltaViaApplication extends Application {
    CleverTapAPI cleverTap;
    private Tracker mTracker;

    private ExecutorService mDatabaseThreadExecutor;

    /**
     * CleverTap lifecycle callbacks are registered before super.onCreate so the first activity's
     * events are caught.
     */
    @Override
    public void onCreate() {
        // Register CleverTap activity lifecycle callbacks
        ActivityLifecycleCallback.register(this);

        super.onCreate();

        //Set Clever tap debug level.
        CleverTapAPI.setDebugLevel(1);

        // Initialize the Facebook SDK before executing any other operations.
        // FB SDK initialization is required before calling for FB App event.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Initialize FB app events.
        AppEventsLogger.activateApp(this);

        //Initialize the FavoriteHelper.
        FavoriteHelper.getInstance().initDatabase(this);

        final TwitterAuthConfig authConfig = new TwitterAuthConfig(getResources().getString(R.string.twitter_consumer_key),
                getResources().getString(R.string.twitter_consumer_secret));

        // Fabric starts Twitter, tweet composing and Crashlytics together using the consumer key
        // pair read from resources.
        Fabric.with(this, new TwitterCore(authConfig), new TweetComposer(), new Crashlytics());
    }

    /**
     * Returns the Clever Tap API instance.
     */
    public synchronized CleverTapAPI getCleverTapApi() {
        if (cleverTap == null) {
            try {
                // Get the Clever Tap api instance.
                // Invoke the cleverTap.enablePersonalization() to enable user based marketing content.
                cleverTap = CleverTapAPI.getInstance(getApplicationContext());
                cleverTap.enablePersonalization();
            } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied ignored) {
            }
        }

        return cleverTap;
    }

    /**
     * Returns the tracker instance
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            // Returns the google analytic instace.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            String googleGAId = getResources().getString(R.string.google_analytics_id);

            mTracker = analytics.newTracker(googleGAId);
        }

        return mTracker;
    }

    /**
     * Returns the Application instance
     */
    public static WeltaViaApplication getApplication(final Context context) {
        return (WeltaViaApplication) context.getApplicationContext();
    }


    /**
     * Provides ExecutorService to execute database actions on a separate thread.
     *
     * @return a single-thread ExecutorService, recreated if it was shut down.
     */
    public ExecutorService getDatabaseThreadExecutorService() {
        // Not synchronized, so concurrent first calls can create two executors. A shut-down
        // executor is replaced rather than reused.
        if (mDatabaseThreadExecutor == null || mDatabaseThreadExecutor.isShutdown()) {
            mDatabaseThreadExecutor = Executors.newSingleThreadExecutor();
        }
        return mDatabaseThreadExecutor;
    }
}
