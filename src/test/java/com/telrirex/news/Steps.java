package com.telrirex.news;

import static com.telrirex.news.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.SignInActivity;
import com.google.gson.Gson;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.MyTopicService;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.topics.dto.SuggestedTopic;
import com.telrirex.news.topics.ui.TopicsDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * Steps a user takes on the app's screens under Robolectric, and the stand-in server's side of
 * them, shared by SignInTest and TopicsTest.
 */
final class Steps {

    private Steps() {
    }

    /** The launcher, after its first section has loaded. */
    static ActivityController<HomeActivity> home() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil(() -> !Launch.texts(home.get().findViewById(R.id.fragment_container), R.id.news_title).isEmpty());
        return home;
    }

    /** A topic's screen over the launcher, as a tapped topic label opens it. */
    static ActivityController<TopicsDetailActivity> topic(String path) {
        home().pause().stop();
        return Robolectric.buildActivity(TopicsDetailActivity.class, new Intent().putExtra("url", StandInServer.BASE + path)).setup();
    }

    /** The topic screen's first tab, once its stories have loaded. */
    static View newsTab(TopicsDetailActivity topic) {
        idleUntil(() -> ((ViewPager) topic.findViewById(R.id.viewpager)).getAdapter() != null);
        View news = page((ViewPager) topic.findViewById(R.id.viewpager), 0).getView();
        idleUntil(() -> !Launch.texts(news, R.id.news_title).isEmpty());
        return news;
    }

    /** The screen that the activity started last, over it: the one below goes to the background. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> below, Class<T> type) {
        Intent intent = shadowOf(below.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        below.pause().stop();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back from the top screen to the one below it. */
    static void back(ActivityController<?> top, ActivityController<?> below) {
        top.pause().stop().destroy();
        below.restart().resume();
    }

    /** Picks the drawer entry of this title. */
    static void pick(HomeActivity home, String title) {
        List<NavigationItem> items = ConfigManager.getInstance().getNavigationItems();
        int position = 0;
        while (!items.get(position).title.equals(title)) {
            position++;
        }
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
        idleUntil(() -> true);
    }

    /** Shows the Home section's tab of this title and returns its page. */
    static Fragment tab(HomeActivity home, String title) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        int position = 0;
        while (!pager.getAdapter().getPageTitle(position).equals(title)) {
            position++;
        }
        return page(pager, position);
    }

    /** Shows the pager's page at this position and returns it. */
    static Fragment page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        idleUntil(() -> true);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Scrolls the list to its end, waits for the next page and scrolls to the new end. */
    static void pageOn(RecyclerView list) {
        int count = list.getAdapter().getItemCount();
        list.smoothScrollToPosition(count - 1);
        idleUntil(() -> list.getAdapter().getItemCount() > count);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> true);
    }

    /** Taps the shown text, as a finger does: the nearest view that takes the click gets it. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idleUntil(() -> true);
    }

    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses this button of the dialog shown last and returns the dialog's message. */
    static String answer(int button) {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        idleUntil(() -> true);
        return message;
    }

    /** The first shown view with this id, or null. */
    static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the Google stand-in's screen that the activity opened for result: signs in with the
     * e-mail, or allows the consent screen when it is null; the result goes back to the activity.
     */
    static void signInOnGoogleScreen(Activity host, String email) {
        ShadowActivity.IntentForResult started = startedForResult(host, SignInActivity.class);
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        if (email != null) {
            ((EditText) layout.getChildAt(1)).setText(email);
        }
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The screen of this type that the activity started for result, once it has. */
    static ShadowActivity.IntentForResult startedForResult(Activity host, Class<? extends Activity> type) {
        List<ShadowActivity.IntentForResult> found = new ArrayList<>();
        idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                found.add(next);
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The local broadcasts of these actions, as they arrive. */
    static List<Intent> listen(String... actions) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** The start of MyTopicService that the app asked for, or null. */
    static Intent startedTopicSync() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(MyTopicService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the followed-topic sync that the app started. */
    static void runTopicSync() {
        Intent intent = startedTopicSync();
        assertNotNull("MyTopicService was not started", intent);
        Robolectric.buildService(MyTopicService.class, intent).create();
    }

    static List<Long> savedTopicIds() {
        List<Long> ids = new ArrayList<>();
        for (SuggestedTopic topic : FavoriteHelper.getInstance().getSuggetedTopicList()) {
            ids.add(topic.topicID);
        }
        return ids;
    }

    /** A new user signed in earlier: the app holds their access token. */
    static LoginResult signedIn() throws IOException {
        LoginResult user = login("fb." + System.nanoTime());
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveLoginUserInfo(user.accessToken, user.email, user.imageUrl);
        return user;
    }

    /** The server's sign-in with a Facebook stand-in token, "fb.<user id>". */
    static LoginResult login(String facebookToken) throws IOException {
        return call("/login", LoginResult.class, "ACCESSFBTOKEN", facebookToken);
    }

    /** The user of this access token follows the topic. */
    static void follow(String accessToken, long topicId) throws IOException {
        call("/follow", Object.class, "accessToken", accessToken, "topicID", String.valueOf(topicId), "follow", "YES");
    }

    private static <T> T call(String path, Class<T> type, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.BASE + path).openConnection();
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        }
    }
}
