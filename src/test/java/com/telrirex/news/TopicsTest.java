/*
 * Drives the app under Robolectric against the test server held in sServer, covering the topic
 * directory, a topic's tabs, following and unfollowing, and My Topics. Each test reaches a screen
 * through the Steps helpers, taps views found by id and text, and waits with idleUntil for
 * asynchronous loads. It then compares what the lists show with what fetch returns for the same
 * server paths, such as /topics and /topic/{id}/news?page=N. Following is checked from two sides:
 * the follow label on screen and savedTopicIds. The tests take Monsoon to be topic 1. The private
 * helpers at the end share the steps for reaching Monsoon from the directory and for unfollowing
 * on a topic's overview, which is page 1 of its ViewPager.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.answer;
import static com.telrirex.news.Steps.back;
import static com.telrirex.news.Steps.finishedRequests;
import static com.telrirex.news.Steps.follow;
import static com.telrirex.news.Steps.newsTab;
import static com.telrirex.news.Steps.open;
import static com.telrirex.news.Steps.page;
import static com.telrirex.news.Steps.pageOn;
import static com.telrirex.news.Steps.pick;
import static com.telrirex.news.Steps.runTopicSync;
import static com.telrirex.news.Steps.savedTopicIds;
import static com.telrirex.news.Steps.shown;
import static com.telrirex.news.Steps.signedIn;
import static com.telrirex.news.Steps.tab;
import static com.telrirex.news.Steps.tap;
import static com.telrirex.news.Steps.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.contribute.ui.CampaignActivity;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.topics.dto.TopicItem;
import com.telrirex.news.topics.dto.TopicNews;
import com.telrirex.news.topics.ui.TopicsDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The topic directory, a topic's tabs, following and unfollowing, and My Topics. */
public class TopicsTest extends AppTest {

    /**
     * Checks the Topics tab against the server's /topics order, then opens Monsoon and checks its
     * title, tabs, follower line and first story. It also checks the campaign link started from
     * its overview page.
     */
    @Test
    public void topicFromTheDirectoryShowsItsNewsAndOverviewWithTheCampaign() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        View topics = tab(home.get(), "Topics").getView();
        List<String> titles = new ArrayList<>();
        // The expected names come from the server in directory order, and the list may have bound
        // only the first few of them.
        fetch("/topics", TopicItem.class).topic.forEach(topic -> titles.add(topic.title));
        // Waiting for at least one bound name matters: with none shown, the prefix compared below
        // would be empty and the check would pass on nothing.
        idleUntil(() -> !Launch.texts(topics, R.id.txt_topic_name).isEmpty());
        List<String> shown = Launch.texts(topics, R.id.txt_topic_name);
        // Only the names the list has bound are compared. With 4 of 10 topics laid out, for
        // example, shown.size() is 4 and the server's first 4 titles must match them in order.
        assertEquals(titles.subList(0, shown.size()), shown);
        tap(topics, R.id.txt_topic_name, "Monsoon");
        ActivityController<TopicsDetailActivity> topic = open(home, TopicsDetailActivity.class);
        View newsTab = newsTab(topic.get());
        // Page 0 of topic 1's news gives the story that must head the news tab.
        TopicNews news = fetch("/topic/1/news?page=0", TopicNews.class);
        assertEquals(news.news.get(0).title, Launch.texts(newsTab, R.id.news_title).get(0));

        assertEquals("Monsoon", topic.get().getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, topic.get().findViewById(R.id.sliding_tabs).getVisibility());
        // The header joins two counts from that same response, so 12 followers and 40 stories must
        // read "12 followers | 40 stories".
        assertEquals(news.followers + " followers | " + news.stories + " stories", Launch.texts(newsTab, R.id.txt_follower).get(0));
        View overview = loadedOverview(topic.get());
        overview.findViewById(R.id.img_campagain).performClick();
        // Robolectric records the intent the click started without running it, so its target class
        // and url extra can be read directly.
        Intent campaign = shadowOf(topic.get()).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), campaign.getComponent().getClassName());
        // The url extra must be the server base followed by /campaign/1, that is, built from
        // Monsoon's topic id.
        assertEquals(StandInServer.BASE + "/campaign/1", campaign.getStringExtra("url"));
    }

    /**
     * Opens Elections from the drawer instead of the directory. Once news is listed, the topic
     * screen must show its tabs and hide the spinner that sits beside the pager.
     */
    @Test
    public void topicPickedInTheDrawerShowsItsConfiguredTabsWithoutTheSpinner() {
        ActivityController<HomeActivity> home = startHome();
        pick(home.get(), "Elections");
        ActivityController<TopicsDetailActivity> topic = open(home, TopicsDetailActivity.class);
        View tabs = topic.get().findViewById(R.id.viewpager);
        // A bound news title marks the first page as loaded, and only after that is the spinner
        // expected to be gone.
        idleUntil(() -> !Launch.texts(tabs, R.id.news_title).isEmpty());

        assertEquals("Elections", topic.get().getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, topic.get().findViewById(R.id.sliding_tabs).getVisibility());
        // The screen's own spinner, beside the pager (whose pages have spinners of their own).
        assertEquals(View.GONE, ((ViewGroup) tabs.getParent()).getChildAt(1).getVisibility());
    }

    /**
     * Pages topic 2's news list on, then checks that the first story of page 1 appears after page
     * 0's stories.
     */
    @Test
    public void topicNewsPagesOnToItsLastStory() throws Exception {
        ActivityController<TopicsDetailActivity> topic = topic("/topic/2");
        RecyclerView list = (RecyclerView) shown(newsTab(topic.get()), R.id.recycler_view, null);
        pageOn(list);
        // The expected title is fetched from page 1 itself, so the check holds for whatever
        // stories the server returns there.
        assertTrue(Launch.texts(list, R.id.news_title).contains(fetch("/topic/2/news?page=1", TopicNews.class).news.get(0).title));
    }

    /**
     * While signed in, follows Monsoon from its news tab. It then checks the saved ids, the My
     * Topics tab, and that My Feed pages through topic 1's stories to the last one.
     */
    @Test
    public void followedTopicShowsInMyTopicsAndItsStoriesInMyFeed() throws Exception {
        signedIn();
        ActivityController<HomeActivity> home = startHome();
        ActivityController<TopicsDetailActivity> topic = monsoonFromTheDirectory(home);
        View newsTab = newsTab(topic.get());
        // The label reads Follow before the tap; the wait that follows holds until it turns to
        // Unfollow.
        tap(newsTab, R.id.txt_follow, topic.get().getString(R.string.follow));
        idleUntil(() -> Launch.texts(newsTab, R.id.txt_follow).equals(List.of(topic.get().getString(R.string.unfollow))));
        // After the follow, savedTopicIds must hold topic 1 and nothing else.
        assertEquals(List.of(1L), savedTopicIds());
        // Going back to home lets its tabs be read again with the new follow in place.
        back(topic, home);

        View myTopics = tab(home.get(), "My Topics").getView();
        // The whole list is compared, so My Topics must show Monsoon exactly once and no other
        // topic.
        idleUntil(() -> Launch.texts(myTopics, R.id.txt_topic_name).equals(List.of("Monsoon")));
        Fragment myFeed = tab(home.get(), "My Feed");
        View feed = myFeed.getView();
        // The tab's own first download ends before the pull, so the two do not both fill the list.
        idleUntil(() -> feed.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // A pull on the list: the refresh layout calls its listener.
        ((SwipeRefreshLayout.OnRefreshListener) myFeed).onRefresh();
        // The feed should now carry topic 1's stories, so the first page-0 title must appear once
        // the pull settles.
        String first = fetch("/topic/1/news?page=0", TopicNews.class).news.get(0).title;
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recycler_view);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.findViewById(R.id.swiperefresh);
        // Both conditions are awaited together, so the check cannot pass on the list as it stood
        // before the refresh finished.
        idleUntil(() -> !swipe.isRefreshing() && Launch.texts(list, R.id.news_title).contains(first));
        pageOn(list);
        List<NewsItem> last = fetch("/topic/1/news?page=1", TopicNews.class).news;
        // The last story of page 1 must be listed after paging, which shows the feed reached the
        // end of the followed topic's stories.
        assertTrue(Launch.texts(list, R.id.news_title).contains(last.get(last.size() - 1).title));
    }

    /**
     * Starts with an empty My Feed, follows topic 1 outside the UI, and checks three things: the
     * refresh, a failed page-1 request asked for again, and a later refresh that starts from page
     * 0.
     */
    @Test
    public void myFeedShowsNewStoriesAsksAgainForAFailedPageAndRefreshesFromTheFirst() throws Exception {
        LoginResult user = signedIn();
        ActivityController<HomeActivity> home = startHome();
        Fragment myFeed = tab(home.get(), "My Feed");
        View feed = myFeed.getView();
        // The feed first shows its empty view, since the user follows nothing yet.
        idleUntil(() -> shown(feed, R.id.empty_view, null) != null);
        // The follow is made with the user's token outside the UI, so only the refresh that
        // follows can bring topic 1's stories into the feed.
        follow(user.accessToken, 1);
        ((SwipeRefreshLayout.OnRefreshListener) myFeed).onRefresh();
        String first = fetch("/topic/1/news?page=0", TopicNews.class).news.get(0).title;
        idleUntil(() -> Launch.texts(feed, R.id.news_title).contains(first));
        // Once stories are listed, the empty view must be gone.
        assertNull(shown(feed, R.id.empty_view, null));

        // This list is read again on every check of the wait below, so it must keep growing as
        // requests finish after this point.
        List<String> finished = finishedRequests();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recycler_view);
        // With the server stopped, the page-1 request triggered by scrolling to the bottom cannot
        // succeed.
        sServer.stop();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> finished.stream().anyMatch(url -> url.contains("/myfeed?page=1")));
        // The restarted server is given a new sign-in and a new follow of topic 1 before the page
        // is asked for again.
        sServer = StandInServer.start();
        follow(signedIn().accessToken, 1);
        // The next scroll, here back up the list, asks for the page again.
        int count = list.getAdapter().getItemCount();
        list.smoothScrollToPosition(0);
        // The retried page 1 adds rows, so a count above the one taken before the scroll shows
        // that the request went through this time.
        idleUntil(() -> list.getAdapter().getItemCount() > count);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        List<NewsItem> last = fetch("/topic/1/news?page=1", TopicNews.class).news;
        // With the list jumped to its end, the last page-1 story must be listed.
        idleUntil(() -> Launch.texts(list, R.id.news_title).contains(last.get(last.size() - 1).title));

        ((SwipeRefreshLayout.OnRefreshListener) myFeed).onRefresh();
        // After the second pull settles, the list is taken back to its top, where page 0's first
        // title must show again.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.findViewById(R.id.swiperefresh);
        idleUntil(() -> !swipe.isRefreshing());
        list.scrollToPosition(0);
        idleUntil(() -> Launch.texts(list, R.id.news_title).contains(first));
    }

    /**
     * Follows topic 1 on the server and waits for the topic sync to save it locally. It then
     * unfollows on Monsoon's overview and checks that both the saved ids and My Topics end up
     * empty.
     */
    @Test
    public void unfollowOnTheOverviewLeavesMyTopicsEmpty() throws Exception {
        follow(signedIn().accessToken, 1);
        ActivityController<HomeActivity> home = startHome();
        runTopicSync();
        // The sync's result is awaited, so topic 1 is saved before the screen opens and the
        // unfollow has an entry to remove.
        idleUntil(() -> savedTopicIds().equals(List.of(1L)));
        ActivityController<TopicsDetailActivity> topic = monsoonFromTheDirectory(home);
        unfollowOnTheOverview(topic.get());
        assertTrue(savedTopicIds().isEmpty());
        back(topic, home);

        View myTopics = tab(home.get(), "My Topics").getView();
        // The empty view is awaited first; the names list is then checked to be empty as well.
        idleUntil(() -> shown(myTopics, R.id.empty_view, null) != null);
        assertTrue(Launch.texts(myTopics, R.id.txt_topic_name).isEmpty());
    }

    /**
     * Nothing is saved locally here, yet the overview's label must read Unfollow from the server's
     * follow of topic 2. The unfollow must still leave no saved ids.
     */
    @Test
    public void unfollowOnTheOverviewFollowsTheServerWhenNoTopicIsSaved() throws Exception {
        follow(signedIn().accessToken, 2);
        unfollowOnTheOverview(topic("/topic/2").get());
        assertTrue(savedTopicIds().isEmpty());
    }

    /**
     * Opens topic 2's first story, fires its article's page-finished callback, and follows the
     * suggested topic from the story page, which must save id 2.
     */
    @Test
    public void suggestedTopicInAStoryIsFollowed() throws Exception {
        signedIn();
        ActivityController<TopicsDetailActivity> topic = topic("/topic/2");
        tap(newsTab(topic.get()), R.id.news_title, fetch("/topic/2/news?page=0", TopicNews.class).news.get(0).title);
        ActivityController<NewsDetailActivity> story = open(topic, NewsDetailActivity.class);
        View page = story.get().findViewById(R.id.container);
        // Both the web view and at least one suggested-topic row must exist before the
        // page-finished callback is fired by hand.
        idleUntil(() -> shown(page, R.id.webView, null) != null && ((ViewGroup) page.findViewById(R.id.linear_suggested_topics)).getChildCount() > 0);
        // Robolectric's WebView loads nothing; the page shows its topics once the article has loaded.
        WebView article = (WebView) shown(page, R.id.webView, null);
        shadowOf(article).getWebViewClient().onPageFinished(article, "file:///android_asset/storyPage.html");
        tap(page, R.id.txt_following, story.get().getString(R.string.topic_follow));
        idleUntil(() -> Launch.texts(page, R.id.txt_following).equals(List.of(story.get().getString(R.string.topic_following))));
        // The suggested topic that was followed must be topic 2, the only id saved.
        assertEquals(List.of(2L), savedTopicIds());
    }

    /**
     * Without signing in, stores a token and taps Follow. The expired-login dialog must appear,
     * and its positive button must clear the token and open the login screen.
     */
    @Test
    public void followWithARefusedTokenClearsItAndOffersSignIn() {
        ActivityController<TopicsDetailActivity> topic = topic("/topic/1");
        View newsTab = newsTab(topic.get());
        // The stored token is one the server is expected to refuse for the follow.
        PreferenceHelper.getInstance(topic.get()).saveLoginUserInfo("expired", "old@example.com", "");
        tap(newsTab, R.id.txt_follow, topic.get().getString(R.string.follow));
        assertEquals(topic.get().getString(R.string.login_expired_follow), answer(DialogInterface.BUTTON_POSITIVE));
        // The refused token is cleared to an empty string, not to null.
        assertEquals("", PreferenceHelper.getInstance(topic.get()).getLoginUserAccessToken());
        assertNotNull(open(topic, LoginActivity.class));
    }

    /**
     * Unfollows topic 2 on its news tab, then pages on and scrolls back so the header row is bound
     * again. Tapping Follow there must still follow on the server and save id 2.
     */
    @Test
    public void followButtonFollowsTheServerAfterTheHeaderIsBoundAgain() throws Exception {
        follow(signedIn().accessToken, 2);
        ActivityController<TopicsDetailActivity> topic = topic("/topic/2");
        View newsTab = newsTab(topic.get());
        String follow = topic.get().getString(R.string.follow);
        String unfollow = topic.get().getString(R.string.unfollow);
        tap(newsTab, R.id.txt_follow, unfollow);
        idleUntil(() -> Launch.texts(newsTab, R.id.txt_follow).equals(List.of(follow)));
        // After the unfollow the saved ids are empty, so the later follow must add id 2 afresh.
        assertTrue(savedTopicIds().isEmpty());

        RecyclerView list = (RecyclerView) shown(newsTab, R.id.recycler_view, null);
        pageOn(list);
        // Returning to the top after paging binds the header again; its follow label must then act
        // on the state left by the unfollow.
        list.scrollToPosition(0);
        frames();
        tap(newsTab, R.id.txt_follow, follow);
        idleUntil(() -> Launch.texts(newsTab, R.id.txt_follow).equals(List.of(unfollow)));
        // After the follow from the rebound header, savedTopicIds must hold topic 2 alone.
        assertEquals(List.of(2L), savedTopicIds());
    }

    /** Taps Monsoon in the home screen's topic directory, once the directory shows it, and starts its screen. */
    private static ActivityController<TopicsDetailActivity> monsoonFromTheDirectory(ActivityController<HomeActivity> home) {
        View topics = tab(home.get(), "Topics").getView();
        // The wait is for Monsoon itself rather than any name, since the tap needs that row bound.
        idleUntil(() -> shown(topics, R.id.txt_topic_name, "Monsoon") != null);
        tap(topics, R.id.txt_topic_name, "Monsoon");
        return open(home, TopicsDetailActivity.class);
    }

    /** Taps Unfollow on the topic's loaded overview tab and waits for the label to turn to Follow. */
    private static void unfollowOnTheOverview(TopicsDetailActivity topic) {
        View overview = loadedOverview(topic);
        TextView label = (TextView) overview.findViewById(R.id.txt_follow);
        // The label must read Unfollow before the click, so callers reach this with the topic
        // already followed.
        assertEquals(topic.getString(R.string.unfollow), label.getText().toString());
        label.performClick();
        // The wait ends when the label turns to Follow; callers check the saved ids after it
        // returns.
        idleUntil(() -> label.getText().toString().equals(topic.getString(R.string.follow)));
    }

    /** The topic's overview tab, once the topic's overview has loaded into it. */
    private static View loadedOverview(TopicsDetailActivity topic) {
        // The pager's page at index 1 is taken as the overview tab.
        View overview = page((ViewPager) topic.findViewById(R.id.viewpager), 1).getView();
        // A non-empty description marks the overview as loaded, before its follow label or
        // campaign image is used.
        idleUntil(() -> ((TextView) overview.findViewById(R.id.txt_description)).length() > 0);
        return overview;
    }
}
