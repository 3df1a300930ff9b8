/*
 * Exercises push messaging. On start the app must start GcmRegistrationIntentService. Running it
 * stores a registration id, which the test checks against the push server by reading the device's
 * nodes with an access key. Incoming pushes are sent as RECEIVE broadcasts or straight to
 * GcmIntentService. tapOnly waits for the notification, requires exactly one with the given text,
 * and returns the intent held by its content PendingIntent. That intent is given to HomeActivity
 * to see which screen it starts: the story by id, the web page screen for type 5, or nothing when
 * the push has no story or a non-numeric type.
 */
package com.telrirex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.gcm.GcmIntentService;
import com.telrirex.news.gcm.GcmRegistrationIntentService;
import com.telrirex.news.gcm.dto.RegistrationResponse;
import com.telrirex.news.settings.dto.NotificationSubscribedNodes;
import com.telrirex.news.settings.ui.SettingsActivity;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.StandInServer;

/** Push registration with the push server, and an incoming push shown and opened. */
public class PushTest extends AppTest {

    /**
     * The GCM message action, used both for broadcasts and for intents handed directly to
     * GcmIntentService.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Test
    public void startRegistersTheDeviceAndSubscribesItToEveryNode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startHome();
        // Under Robolectric the start is only recorded, so the test takes the recorded intent and
        // runs the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(GcmRegistrationIntentService.class, started).create().handleIntent();
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        // The stored id and the server-side subscription both appear asynchronously, so the poll
        // waits for both; subscribedNodes raises AssertionError on any request failure.
        idleUntil(() -> !preferences.getGcmRegistrationId().isEmpty() && !subscribedNodes(preferences.getGcmRegistrationId()).userSubscribedNodes.isEmpty());

        NotificationSubscribedNodes nodes = subscribedNodes(preferences.getGcmRegistrationId());
        // Every available node must be subscribed, with the two lists compared as a whole.
        assertEquals(nodes.allAvailableNodes, nodes.userSubscribedNodes);
        assertTrue(preferences.isGcmEnabled());
    }

    @Test
    public void pushShowsANotificationThatOpensItsStory() {
        Application app = RuntimeEnvironment.getApplication();
        // Type 1 with target 1001 must lead to story 1001 being opened with content type 1.
        app.sendBroadcast(new Intent(RECEIVE).putExtra("alert", "Monsoon news").putExtra("type", "1").putExtra("target_uri", "1001"));
        Intent tap = tapOnly(app, "Monsoon news");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        // The start comes after asynchronous work, so the poll peeks without consuming and
        // getNextStartedActivity then takes the intent.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("contentType", 0));
        assertEquals(1001L, NewsDetailStoreManager.getInstance().mNewsDetailItems.get(0).newsID);
    }

    @Test
    public void pushOfTypeFiveOpensItsAddressInTheWebPageScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(RECEIVE).putExtra("alert", "Help").putExtra("type", "5").putExtra("target_uri", StandInServer.BASE + "/pages/help"));
        Intent tap = tapOnly(app, "Help");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StandInServer.BASE + "/pages/help", page.getStringExtra("web_url"));
    }

    @Test
    public void pushWithoutAStoryOpensTheHomeScreenOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent directly to the service with neither a type nor a target; startCommand passes flags
        // 0 and start id 1.
        Robolectric.buildService(GcmIntentService.class, new Intent(RECEIVE).putExtra("alert", "Good morning")).create().startCommand(0, 1);
        Intent tap = tapOnly(app, "Good morning");
        // The tap intent carries no parcel extra, so HomeActivity has nothing to open.
        assertNull(tap.getParcelableExtra("parcel"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        // Waiting for rows means the home screen has finished loading, so the null check below is
        // not made too early.
        idleUntil(() -> !Launch.texts(home.findViewById(R.id.fragment_container), R.id.news_title).isEmpty());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pushWhoseTypeIsNoNumberIsShownAndOpensTheHomeScreenOnly() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(RECEIVE).putExtra("alert", "Monsoon news").putExtra("type", "story").putExtra("target_uri", "1001"));
        Intent tap = tapOnly(app, "Monsoon news");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        idleUntil(() -> !Launch.texts(home.findViewById(R.id.fragment_container), R.id.news_title).isEmpty());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A second push with the same non-numeric type must also be shown, giving two
        // notifications; tapOnly is not used because it demands exactly one.
        Robolectric.buildService(GcmIntentService.class, new Intent(RECEIVE).putExtra("alert", "Evening news")
                .putExtra("type", "story").putExtra("target_uri", "1002")).create().startCommand(0, 1);
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** The one notification shown, with its text, and the intent that tapping it starts. */
    private static Intent tapOnly(Application app, String text) {
        // Waits for at least one notification, then requires exactly one so that any extra
        // notification fails the test.
        idleUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(text, shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the content PendingIntent is what tapping the notification would
        // start.
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    /** The nodes the push server keeps for a device, read with an access key of its own. */
    private static NotificationSubscribedNodes subscribedNodes(String regId) {
        try {
            // setDoOutput turns the request into a POST carrying fixed JSON credentials, and the
            // reply's accessKey is read with Gson.
            HttpURLConnection keyRequest = (HttpURLConnection) new URL(StandInServer.BASE + "/pushservice/accessKey").openConnection();
            keyRequest.setDoOutput(true);
            try (OutputStream out = keyRequest.getOutputStream()) {
                out.write("{\"user_name\":\"test\",\"password\":\"test\"}".getBytes(StandardCharsets.UTF_8));
            }
            String key = new Gson().fromJson(new InputStreamReader(keyRequest.getInputStream(), StandardCharsets.UTF_8), RegistrationResponse.class).accessKey;
            HttpURLConnection nodes = (HttpURLConnection) new URL(StandInServer.BASE + "/pushservice/userNodes/" + regId).openConnection();
            // The key goes in the Access-Key header of the GET for this registration id's nodes.
            nodes.setRequestProperty("Access-Key", key);
            return new Gson().fromJson(new InputStreamReader(nodes.getInputStream(), StandardCharsets.UTF_8), NotificationSubscribedNodes.class);
        } catch (Exception e) {
            // Any I/O or parse failure becomes an AssertionError, so callers inside idleUntil
            // lambdas need not handle checked exceptions.
            throw new AssertionError(e);
        }
    }
}
