package com.telrirex.news;

import static com.telrirex.news.AppTest.frames;
import static com.telrirex.news.AppTest.idleUntil;
import static com.telrirex.news.AppTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.SignInActivity;
import com.google.gson.Gson;
import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.MyTopicService;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.topics.dto.SuggestedTopic;
import com.telrirex.news.topics.ui.TopicsDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

/**
 * Steps a user takes on the app's screens under Robolectric, and the stand-in server's side of
 * them, shared by the tests.
 */
final class Steps {

    /**
     * Only static steps; nothing here is constructed.
     */
    private Steps() {
    }

    /** A topic's screen over the launcher, as a tapped topic label opens it. */
    static ActivityController<TopicsDetailActivity> topic(String path) {
        // The launcher is paused and stopped first, so it sits in the background while the topic
        // screen runs. Its controller is dropped, so it can't be brought back.
        startHome().pause().stop();
        // The extra carries the full address, e.g. BASE + "/topic/2". setup() takes the screen
        // through create, start and resume.
        return Robolectric.buildActivity(TopicsDetailActivity.class, new Intent().putExtra("url", StandInServer.BASE + path)).setup();
    }

    /** The topic screen's first tab, once its stories have loaded. */
    static View newsTab(TopicsDetailActivity topic) {
        View news = page((ViewPager) topic.findViewById(R.id.viewpager), 0).getView();
        // The stories arrive from the server after setup, so returning sooner would give an empty
        // tab.
        idleUntil(() -> !Launch.texts(news, R.id.news_title).isEmpty());
        return news;
    }

    /** Starts the screen that the activity started last, of this type; the activity stays as it is. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // This consumes the start, so a second call for the same start gets null and fails on
        // getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checked before building, so a wrong screen fails with both class names instead of a cast
        // error.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The screen that the activity started last, over it: the one below goes to the background. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> below, Class<T> type) {
        // The screen below is stopped before the new one is built, as it would be once covered.
        below.pause().stop();
        return next(below.get(), type);
    }

    /** Back from the top screen to the one below it. */
    static void back(ActivityController<?> top, ActivityController<?> below) {
        // The top screen is destroyed before the one below comes back. The one below must have
        // been stopped, as open leaves it, for restart() to apply.
        top.pause().stop().destroy();
        below.restart().resume();
    }

    /** Starts the app and picks the drawer section with this title. */
    static HomeActivity openSection(String title) {
        HomeActivity activity = startHome().get();
        pick(activity, title);
        return activity;
    }

    /** Picks the drawer entry with this title, as a user would. */
    static void pick(HomeActivity activity, String title) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // The first entry whose title matches exactly is picked.
            if (((NavigationItem) drawer.getAdapter().getItem(i)).title.equals(title)) {
                // No row view is passed; position and id are both i.
                drawer.performItemClick(null, i, i);
                // Lets the click and the section change run before the caller looks at the screen.
                frames();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Taps the Home section's tab of this title and returns its page. */
    static Fragment tab(HomeActivity activity, String title) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().toString().equals(title)) {
                // The tab at i is taken to be the pager's page at i.
                tabs.getTabAt(i).select();
                frames();
                ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
                return (Fragment) pager.getAdapter().instantiateItem(pager, i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Shows the pager's page at this position, once the pager has its pages, and returns it. */
    static Fragment page(ViewPager pager, int position) {
        // The adapter is set only once the screen has its pages, which can be after setup.
        idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(position);
        // There is nothing to wait for. This call is only for the idling, so the page exists
        // before it is fetched.
        idleUntil(() -> true);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * The shown page of the pager in the screen's fragment_container, or that fragment itself when
     * it has no pager; null until the page has its view.
     */
    static Fragment shownFragment(FragmentActivity activity) {
        Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A section with a pager either is the pager or holds one with the viewpager id. Any other
        // section is itself the shown page.
        if (!(section.getView() instanceof ViewPager) && section.getView().findViewById(R.id.viewpager) == null) {
            return section;
        }
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            // The child manager's list can hold null entries. A visible page without its view yet
            // is passed over, so callers poll until it has one.
            if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    /** The view of the shown page (see shownFragment), or null. */
    static View shownPage(FragmentActivity activity) {
        Fragment page = shownFragment(activity);
        return page == null ? null : page.getView();
    }

    /** Scrolls the list to its end, waits for the next page and scrolls to the new end. */
    static void pageOn(RecyclerView list) {
        // Taken before the scroll, so the wait below ends only once at least one more item has
        // come in. A next page with no items never ends it.
        int count = list.getAdapter().getItemCount();
        list.smoothScrollToPosition(count - 1);
        idleUntil(() -> list.getAdapter().getItemCount() > count);
        // Scrolls again so the rows just added are laid out and their texts can be read.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> true);
    }

    /** Taps the shown view with this id and text, as a finger does: the nearest view that takes the click gets it. */
    static void tap(View root, int id, String text) {
        View view = shown(root, id, text);
        assertNotNull("no " + text, view);
        // Climbs from the text view to the row or button that holds the listener, as a touch would
        // reach it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idleUntil(() -> true);
    }

    /** As shown, scrolling the root's list on to find the view. */
    static View find(View root, int id, String text) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // At most 30 scrolls of half the list's height, so 15 list heights. Returns null after
        // that, or at once when the root has no recycler_view.
        for (int scrolls = 0; ; scrolls++) {
            View found = shown(root, id, text);
            if (found != null || list == null || scrolls == 30) {
                return found;
            }
            // Half a height at a time, so a row shorter than that is fully on screen at some
            // check.
            list.scrollBy(0, list.getHeight() / 2);
            frames();
        }
    }

    /**
     * The first shown view with this id that is, or holds, a shown text view with this text (any
     * text when null), or null.
     */
    static View shown(View root, int id, String text) {
        // A GONE or INVISIBLE view hides its whole subtree, even views with the id.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth first, parent before children, and the first match wins.
        if (root.getId() == id && (text == null || hasText(root, text))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean hasText(View root, String text) {
        // A text view matches only on its whole text, case and all.
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString().equals(text);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            // Only visible children are searched, so hidden labels inside a shown row don't match.
            if (((ViewGroup) root).getChildAt(i).getVisibility() == View.VISIBLE && hasText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The HTML that the web views under the root were given. */
    static String pages(View root) {
        StringBuilder html = new StringBuilder();
        // Only the last loadDataWithBaseURL of each web view is seen; pages loaded by address add
        // nothing.
        if (root instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) root).getLastLoadDataWithBaseURL();
            html.append(data == null ? "" : data.data);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            html.append(pages(((ViewGroup) root).getChildAt(i)));
        }
        return html.toString();
    }

    /** Presses this button of the dialog shown last and returns the dialog's message. */
    static String answer(int button) {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Read before the click, because the button dismisses the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        idleUntil(() -> true);
        return message;
    }

    /**
     * Runs the Google stand-in's screen that the activity opened for result: signs in with the
     * e-mail, or allows the consent screen when it is null; the result goes back to the activity.
     */
    static void signInOnGoogleScreen(Activity host, String email) {
        ShadowActivity.IntentForResult started = startedForResult(host, SignInActivity.class);
        // Robolectric doesn't pass results between activities. So the sign-in screen is built from
        // the host's intent, and its result is handed back by hand.
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        // Relies on the sign-in screen's layout: the e-mail field is the second child and the
        // button is the last.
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
            // Each poll consumes one start; starts of other screens are dropped. A list is used
            // because the lambda can't assign a local.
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
        // Delivery goes through the main looper, so the list fills only as the test idles. The
        // receiver is never unregistered.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** The addresses of the app's requests that finish from now on, as they finish. */
    static List<String> finishedRequests() {
        // Volley may call the listener off the test's thread, hence the synchronized list.
        // Requests that finished earlier are not included.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        VolleyHelper.getInstance(RuntimeEnvironment.getApplication()).mRequestQueue.addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** The start of MyTopicService that the app asked for, or null. */
    static Intent startedTopicSync() {
        // Each pass consumes a started service; starts of other services are dropped.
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
        // Only create() is driven, so what runs is MyTopicService's onCreate with this intent.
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
        // A fresh id per call, so tests never share a user or their follows.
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
        // Headers come as name, value pairs: "a", "1", "b", "2" sets a=1 and b=2.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        // getInputStream throws IOException for a 4xx or 5xx status, so a refused call fails the
        // test.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        }
    }
}
