/*
 * Drives the read-offline feature end to end under Robolectric. Tests either tick sections through
 * the Settings screens or write the preferences directly with queue. They then run the caching
 * service with runCaching and check the notification manager's shadow, the stored preferences and
 * the Volley cache. runCaching needs something to have asked for the service first, because it
 * takes its intent from the application's record of started services. Tests that stop the shared
 * server sServer to cut the network assign a new one to it afterwards.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.openSection;
import static com.telrirex.news.Steps.pages;
import static com.telrirex.news.Steps.pick;
import static com.telrirex.news.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.telrirex.news.common.ui.FeedCachingService;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.ReadOfflineActivity;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.stories.ui.NewsDetailActivity;

import com.android.volley.Cache;
import com.google.gson.Gson;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.stories.dto.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import server.StandInServer;

/** Read offline: the chosen sections are cached, the notification says so, and they read offline. */
public class ReadOfflineTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the caching service as the app last asked for it, and waits until it stops itself. */
    private static void runCaching() {
        // Each getNextStartedService call takes one recorded start request. The loop discards
        // requests for other components until one names FeedCachingService.
        Intent start;
        do {
            start = shadowOf(app()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(FeedCachingService.class.getName()));
        // Builds the service from that same intent so its extras reach onStartCommand, here called
        // with flags 0 and start id 1.
        FeedCachingService service = Robolectric.buildService(FeedCachingService.class, start).create().startCommand(0, 1).get();
        // Waiting until the service has stopped itself, rather than returning after startCommand,
        // lets any work it hands off finish before the caller checks results.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * The shadow of the system notification service, used to count and read what caching posted.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Writes the offline-caching flag, the chosen section names and the queued flag directly, so a
     * test can reach caching without clicking through the settings screens. Passing "" stores no
     * section.
     */
    private static void queue(String sections) {
        PreferenceHelper preferences = PreferenceHelper.getInstance(app());
        preferences.setOfflineCachingEnable(true);
        preferences.setOfflineCategoryItem(sections);
        preferences.setCachingDataInQueue(true);
    }

    @Test
    public void chosenSectionsAreCachedAndTheirStoriesOpenOffline() {
        HomeActivity activity = openSection("Settings");
        // Turning read offline on must reveal the section-picker row, which is checked before it
        // is clicked.
        activity.findViewById(R.id.toggle_read_offline).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_read_offline_category).getVisibility());
        activity.findViewById(R.id.linear_read_offline_category).performClick();
        ReadOfflineActivity offline = next(activity, ReadOfflineActivity.class).get();
        ListView sections = (ListView) offline.findViewById(R.id.listView);
        // Ticks the first listed row. The assertion after Done shows it is India, which becomes
        // the whole stored section string.
        sections.performItemClick(sections.getChildAt(0), 0, 0);
        offline.findViewById(R.id.done_view).performClick();
        assertTrue(offline.isFinishing());
        assertEquals("India", PreferenceHelper.getInstance(app()).getOfflineCategoryItem());

        // Pressing Done is expected to have asked for the caching service, which runCaching now
        // runs.
        runCaching();
        assertEquals(app().getString(R.string.offline_category_added),
                shadowOf(notifications().getAllNotifications().get(0)).getContentText());

        // With the server stopped and no active network, the India list and story that follow can
        // only come from what caching stored.
        sServer.stop();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(activity, "India");
        View content = activity.findViewById(R.id.fragment_container);
        // The list fills in asynchronously, so the test waits for the cached headline instead of
        // asserting at once.
        idleUntil(() -> Launch.texts(content, R.id.news_title).contains("Monsoon reaches Kerala two days early"));
        tap(content, R.id.news_title, "Monsoon reaches Kerala two days early");
        NewsDetailActivity story = next(activity, NewsDetailActivity.class).get();
        // The story page must render from cached data, recognised by its h1 heading.
        idleUntil(() -> pages(story.findViewById(R.id.fragment_container)).contains("<h1>Monsoon reaches"));
        // Assigns a running server back to sServer for the tests that follow.
        sServer = StandInServer.start();
    }

    @Test
    public void sectionUntickedBeforeLeavingTheScreenForAWhileStaysUnticked() {
        // India starts ticked because it is already stored.
        queue("India");
        startHome();
        ActivityController<ReadOfflineActivity> offline = Robolectric.buildActivity(ReadOfflineActivity.class).setup();
        ListView sections = (ListView) offline.get().findViewById(R.id.listView);
        // Clicking the first row unticks India.
        sections.performItemClick(sections.getChildAt(0), 0, 0);
        // Pauses, stops, restarts and resumes the activity, as when the user leaves the screen and
        // returns. The untick must survive this and not be reloaded from the stored preference.
        offline.pause().stop().restart().resume();
        offline.get().findViewById(R.id.done_view).performClick();
        // An empty string means no section is left selected.
        assertEquals("", PreferenceHelper.getInstance(app()).getOfflineCategoryItem());
    }

    @Test
    public void networkReturnCachesTheQueuedSectionsInAFreshProcess() {
        queue("World");
        // Broadcasts a connectivity change so the app's handling of it can request caching of the
        // queued sections.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> true);
        runCaching();
        // One notification and a cleared queued flag show the queued work ran and was marked done.
        assertEquals(1, notifications().size());
        assertFalse(PreferenceHelper.getInstance(app()).isCachingDataInQueue());
    }

    @Test
    public void cachingStopsOnAnEmptySelectionAndAFailedListWithoutNotifying() {
        // With an empty section string, the service is started and must stop without posting
        // anything.
        queue("");
        app().startService(new Intent(app(), FeedCachingService.class));
        runCaching();

        queue("India");
        // With the server down, fetching the India list fails.
        sServer.stop();
        app().startService(new Intent(app(), FeedCachingService.class));
        runCaching();
        sServer = StandInServer.start();
        // Neither run posts a notification, and the queued flag set by queue stays true after the
        // failure.
        assertEquals(0, notifications().size());
        assertTrue(PreferenceHelper.getInstance(app()).isCachingDataInQueue());
    }

    @Test
    public void cachingNotificationsTapIsKeptToThisApp() {
        queue("World");
        app().startService(new Intent(app(), FeedCachingService.class));
        runCaching();
        // The notification's content intent must be immutable and carry this app's package, so the
        // tap resolves only within this app.
        PendingIntent tap = notifications().getAllNotifications().get(0).contentIntent;
        assertTrue(shadowOf(tap).isImmutable());
        assertEquals(app().getPackageName(), shadowOf(tap).getSavedIntent().getPackage());
    }

    @Test
    public void startRefreshesAStaleOfflineCacheQuietly() {
        queue("Sports");
        // Starting home with caching enabled and queued is expected to start the service by
        // itself; nothing else here starts it before runCaching looks for its intent.
        startHome();
        runCaching();
        // This refresh posts no notification, while a positive caching time shows the run was
        // recorded.
        assertEquals(0, notifications().size());
        assertTrue(PreferenceHelper.getInstance(app()).getCachingTime() > 0);
    }

    @Test
    public void turningReadOfflineOffEvictsTheCachedSections() {
        queue("Business");
        HomeActivity activity = startHome().get();
        runCaching();
        // Reads the Volley request queue's cache directly to see which responses were stored.
        Cache cache = VolleyHelper.getInstance(app()).mRequestQueue.getCache();
        // Cache key for page 0 of section 3, the list that caching Business is expected to fetch.
        String list = StandInServer.BASE + "/sections/3?page=0";
        // Builds the story's cache key by putting the first cached story's newsID into the
        // configured article URL template in place of @newsID.
        String article = ConfigManager.getInstance().getConfiguration().customAPI.articleDetailPageUrl
                .replace("@newsID", String.valueOf(new Gson().fromJson(new String(cache.get(list).data), News.class).news.get(0).newsID));
        // Caching must store the article as well as the list.
        assertTrue(cache.get(article) != null);

        pick(activity, "Settings");
        activity.findViewById(R.id.toggle_read_offline).performClick();
        // Turning the toggle off hides the picker row.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_read_offline_category).getVisibility());
        // Eviction may happen later, so the test waits for the list key to go, then requires the
        // article key gone and the enable flag false.
        idleUntil(() -> cache.get(list) == null);
        assertNull(cache.get(article));
        assertFalse(PreferenceHelper.getInstance(app()).isOfflineCachingEnable());
    }
}
