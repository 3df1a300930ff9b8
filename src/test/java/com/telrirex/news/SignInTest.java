/*
 * Covers signing in with Facebook and Google, signing out, and a token the server refuses.
 * Server-side state is prepared first over HTTP with the Steps helpers login and follow. Then
 * HomeActivity or a topic screen is started and its sign-in panel is tapped. The Facebook login
 * result is fed straight back to the host with receiveResult, while Google runs through
 * signInOnGoogleScreen twice: once with the e-mail, then once for consent. Local broadcasts are
 * captured by listen() before the action that sends them. The followed-topic service is run by
 * hand with runTopicSync, after which savedTopicIds reads what it stored.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.answer;
import static com.telrirex.news.Steps.finishedRequests;
import static com.telrirex.news.Steps.follow;
import static com.telrirex.news.Steps.listen;
import static com.telrirex.news.Steps.login;
import static com.telrirex.news.Steps.newsTab;
import static com.telrirex.news.Steps.open;
import static com.telrirex.news.Steps.pick;
import static com.telrirex.news.Steps.runTopicSync;
import static com.telrirex.news.Steps.savedTopicIds;
import static com.telrirex.news.Steps.shown;
import static com.telrirex.news.Steps.signInOnGoogleScreen;
import static com.telrirex.news.Steps.signedIn;
import static com.telrirex.news.Steps.startedForResult;
import static com.telrirex.news.Steps.startedTopicSync;
import static com.telrirex.news.Steps.tab;
import static com.telrirex.news.Steps.tap;
import static com.telrirex.news.Steps.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.FacebookActivity;
import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.topics.dto.TopicNews;
import com.telrirex.news.topics.ui.TopicsDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import server.StandInServer;

/** Sign-in through the Facebook and Google stand-ins, sign-out, and a refused token. */
public class SignInTest extends AppTest {

    @Test
    public void facebookSignInOnMyFeedShowsTheFollowedTopicsStoriesAndSyncsThem() throws Exception {
        // On the server, the user of this Facebook token already follows topic 1, so signing in
        // should bring that topic's stories into My Feed.
        follow(login("fb.42").accessToken, 1);
        ActivityController<HomeActivity> home = startHome();
        // Registered before the tap so no broadcast is missed; the list fills in arrival order,
        // login first.
        List<Intent> broadcasts = listen("action_login_success", "action_topic_download");
        View feed = tab(home.get(), "My Feed").getView();
        tap(feed, R.id.linear_facebook_login, home.get().getString(R.string.login_with_facebook));
        // Waits until the home screen has started the SDK's login screen for result.
        ShadowActivity.IntentForResult facebook = startedForResult(home.get(), FacebookActivity.class);
        // The result carries an id, a name and an e-mail; the app then signs in to the server with
        // them.
        shadowOf(home.get()).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ID, "42")
                .putExtra(FacebookActivity.EXTRA_NAME, "Asha").putExtra(FacebookActivity.EXTRA_EMAIL, "asha@example.com"));

        // The first title on topic 1's first page is what My Feed should show once signed in.
        String first = fetch("/topic/1/news?page=0", TopicNews.class).news.get(0).title;
        idleUntil(() -> Launch.texts(feed, R.id.news_title).contains(first));
        PreferenceHelper preferences = PreferenceHelper.getInstance(home.get());
        // The saved e-mail is the one the server returns for this user id, not the e-mail given in
        // the result extras.
        assertEquals("42@facebook.example", preferences.getLoginUserEmailId());
        assertEquals(StandInServer.BASE + "/img/user/fb-42.png", preferences.getUserProfilePic());
        // The extra is true for a Facebook sign-in; the Google test below expects false.
        assertTrue(broadcasts.get(0).getBooleanExtra("login_type", false));
        // The sync service must be run by hand; it then broadcasts the topic download as the
        // second intent and stores exactly topic 1.
        runTopicSync();
        idleUntil(() -> broadcasts.size() == 2);
        assertEquals("action_topic_download", broadcasts.get(1).getAction());
        assertEquals(List.of(1L), savedTopicIds());
    }

    @Test
    public void signedOutFollowOpensTheSignInScreenWhereGoogleSignsIn() {
        // topic() starts the launcher, moves it to the background and opens topic 1's screen over
        // it.
        ActivityController<TopicsDetailActivity> topic = topic("/topic/1");
        // Tapping Follow while signed out sends the user to the sign-in screen instead of
        // following.
        tap(newsTab(topic.get()), R.id.txt_follow, topic.get().getString(R.string.follow));
        // open() pauses the topic screen and builds the LoginActivity it started.
        ActivityController<LoginActivity> login = open(topic, LoginActivity.class);
        assertEquals(login.get().getString(R.string.sign_in_to_follow_topic), Launch.texts(login.get().findViewById(R.id.container), R.id.txt_login_title).get(0));
        List<Intent> broadcasts = listen("action_campaign_login");

        tap(login.get().findViewById(R.id.container), R.id.linear_google_plus, login.get().getString(R.string.google_plus));
        // The first call types the e-mail and submits it; the second, with null, allows the
        // consent screen. Each call waits for a fresh SignInActivity that was started for result.
        signInOnGoogleScreen(login.get(), "bo@example.com");
        signInOnGoogleScreen(login.get(), null);
        // The sign-in screen closes itself once the sign-in succeeds.
        idleUntil(() -> login.get().isFinishing());

        assertEquals("bo@example.com", PreferenceHelper.getInstance(login.get()).getLoginUserEmailId());
        // Exactly one campaign-login broadcast is sent for this sign-in.
        assertEquals(1, broadcasts.size());
        // A sign-in from the follow prompt asks for the followed-topic sync to start.
        assertNotNull(startedTopicSync());
    }

    @Test
    public void googleSignInOnMyTopicsWithNoFollowedTopicShowsAnEmptyList() {
        // No follow is set up, so this user follows no topic.
        ActivityController<HomeActivity> home = startHome();
        List<Intent> broadcasts = listen("action_login_success");
        View myTopics = tab(home.get(), "My Topics").getView();
        tap(myTopics, R.id.linear_google_plus, home.get().getString(R.string.login_with_google));
        signInOnGoogleScreen(home.get(), "cy@example.com");
        signInOnGoogleScreen(home.get(), null);
        // The empty view showing is the sign that the topic list has loaded.
        idleUntil(() -> shown(myTopics, R.id.empty_view, null) != null);

        // The default passed here is true, so reading false proves the extra was set to false for
        // Google.
        assertFalse(broadcasts.get(0).getBooleanExtra("login_type", true));
        assertEquals("cy@example.com", PreferenceHelper.getInstance(home.get()).getLoginUserEmailId());
        assertTrue(Launch.texts(myTopics, R.id.txt_topic_name).isEmpty());
    }

    @Test
    public void signOutInSettingsForgetsTheUserAndMyFeedAsksToSignInAgain() throws Exception {
        // signedIn() makes a new server user, whose token comes from nanoTime, and stores that
        // token in the app.
        LoginResult user = signedIn();
        follow(user.accessToken, 2);
        ActivityController<HomeActivity> home = startHome();
        // Syncing first stores topic 2, so the check after sign-out shows it is removed.
        runTopicSync();
        idleUntil(() -> savedTopicIds().equals(List.of(2L)));
        pick(home.get(), "Settings");
        View settings = home.get().findViewById(R.id.fragment_container);
        // While signed in, the settings row reads the sign-out text followed by the user's e-mail
        // in parentheses.
        tap(settings, R.id.txt_login, home.get().getString(R.string.logout_text) + " (" + user.email + ")");
        // Confirms the sign-out dialog.
        answer(DialogInterface.BUTTON_POSITIVE);

        // Sign-out leaves an empty token rather than removing it, and it also removes the saved
        // topics.
        assertEquals("", PreferenceHelper.getInstance(home.get()).getLoginUserAccessToken());
        assertTrue(savedTopicIds().isEmpty());
        assertEquals(home.get().getString(R.string.login_text), Launch.texts(settings, R.id.txt_login).get(0));
        pick(home.get(), "Home");
        // My Feed shows the social sign-in panel again.
        assertNotNull(shown(tab(home.get(), "My Feed").getView(), R.id.linear_social_login, null));
    }

    @Test
    public void signInAgainAfterARefusedTokenShowsMyFeedsFirstPageOnce() throws Exception {
        follow(signedIn().accessToken, 1);
        ActivityController<HomeActivity> home = startHome();
        Fragment myFeed = tab(home.get(), "My Feed");
        View feed = myFeed.getView();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recycler_view);
        idleUntil(() -> !Launch.texts(feed, R.id.news_title).isEmpty());
        // Item count of the first page before the token is refused.
        int count = list.getAdapter().getItemCount();
        // A token the server refuses replaces the valid one; calling onRefresh directly reloads
        // the feed, which clears the token and shows the sign-in panel.
        PreferenceHelper.getInstance(home.get()).saveLoginUserInfo("expired", "old@example.com", "");
        ((SwipeRefreshLayout.OnRefreshListener) myFeed).onRefresh();
        idleUntil(() -> shown(feed, R.id.linear_social_login, null) != null);

        // The new Facebook user follows the same topic, so the feed's first page has the same
        // items as before.
        follow(login("fb.42").accessToken, 1);
        // Recording starts before the sign-in, so the finishing of the feed request is seen.
        List<String> finished = finishedRequests();
        tap(feed, R.id.linear_facebook_login, home.get().getString(R.string.login_with_facebook));
        ShadowActivity.IntentForResult facebook = startedForResult(home.get(), FacebookActivity.class);
        shadowOf(home.get()).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ID, "42"));
        idleUntil(() -> finished.stream().anyMatch(url -> url.contains("/myfeed")));
        // An equal count shows that the first page was shown once and not added to the old items.
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void refusedTokenOnMyFeedIsClearedAndTheSignInPanelShows() {
        // Saved before HomeActivity starts, so My Feed's first load already uses the refused
        // token.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveLoginUserInfo("expired", "old@example.com", "");
        ActivityController<HomeActivity> home = startHome();
        View feed = tab(home.get(), "My Feed").getView();
        idleUntil(() -> shown(feed, R.id.linear_social_login, null) != null);
        assertEquals("", PreferenceHelper.getInstance(home.get()).getLoginUserAccessToken());
    }
}
