package com.telrirex.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.FacebookHelper;
import com.telrirex.news.common.GooglePlusManager;
import com.telrirex.news.common.PreferenceManager;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.stories.StoryDetailManager;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;
import com.telrirex.news.topics.manager.TopicDetailManager;
import com.telrirex.news.topics.manager.TopicOverviewManager;
import com.telrirex.news.topics.manager.TopicsManager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.telrirex.news.common.ui.HomeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Base of the app's tests: the stand-in server runs for each test class, Volley's answers are
 * awaited on the main looper, and the app's process-wide singletons are dropped after each test,
 * as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * For each class, the static field whose type is that same class is the instance that gets
     * cleared.
     */
    private static final Class<?>[] SINGLETONS = {ConfigManager.class, VolleyHelper.class, PreferenceHelper.class,
            PreferenceManager.class, FacebookHelper.class, GooglePlusManager.class, FavoriteHelper.class,
            NewsDetailStoreManager.class, StoryDetailManager.class, TopicsManager.class, TopicDetailManager.class,
            TopicOverviewManager.class, LocalBroadcastManager.class, Picasso.class};

    protected static StandInServer sServer;

    @BeforeClass
    public static void startServer() {
        // This runs once per test class; its tests share the server.
        sServer = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                // Only fields declared with exactly the class's own type are cleared; constants
                // and other statics stay.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    Object instance = field.get(null);
                    if (instance instanceof VolleyHelper) {
                        // A cancelled request delivers nothing, so no answer reaches the next test.
                        ((VolleyHelper) instance).mRequestQueue.cancelAll(request -> true);
                        ((VolleyHelper) instance).mRequestQueue.stop();
                    }
                    // The next getInstance in the following test builds a fresh instance.
                    field.set(null, null);
                }
            }
        }
    }

    /** A JSON answer of the stand-in server, read as the app's own classes. */
    public static <T> T fetch(String path, Class<T> type) throws IOException {
        // The answer is read as UTF-8 from BASE plus the path.
        try (Reader reader = new InputStreamReader(new URL(StandInServer.BASE + path).openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        }
    }

    /** Starts the launcher screen and waits until the first section shows its stories. */
    public static ActivityController<HomeActivity> startHome() {
        // setup() takes the activity through create, start and resume before waiting.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits until at least one news_title text shows inside fragment_container.
        idleUntil(() -> !Launch.texts(home.get().findViewById(R.id.fragment_container), R.id.news_title).isEmpty());
        return home;
    }

    /**
     * Runs the main looper, where Volley delivers its answers, until the condition holds; its clock
     * moves on with real time, so delayed deliveries run too.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // There is a 20-second real-time limit; fail() throws, which ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            // The looper clock moves 10 ms per turn, and the real sleep gives Volley's background
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever was posted at the moment the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper through a few frames, so that views lay out. */
    public static void frames() {
        // Advances the looper by 100 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
