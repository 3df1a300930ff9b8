package com.telrirex.news;

import static com.telrirex.news.Steps.find;
import static com.telrirex.news.Steps.openSection;
import static com.telrirex.news.Steps.pick;
import static com.telrirex.news.Steps.shownFragment;
import static com.telrirex.news.Steps.shownPage;
import static com.telrirex.news.Steps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.RecyclerViewFragment;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.home.dto.HomeNews;
import com.telrirex.news.home.dto.NewsSection;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;
import com.telrirex.news.topics.ui.TopicsDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import server.StandInServer;

/**
 * The home tab, the tab pager, listings, states and the latest cover flow, as the drawer opens
 * them: sections, breaking news, refresh, taps, paging, an empty section and an offline device.
 */
public class ReadingTest extends AppTest {

    static List<String> titles(HomeActivity activity) {
        View page = shownPage(activity);
        // An empty list when no page is shown, so wait conditions can poll before the pager
        // exists.
        return page == null ? Collections.emptyList() : Launch.texts(page, R.id.news_title);
    }

    static News section(int id, int page) throws Exception {
        return fetch("/sections/" + id + "?page=" + page, News.class);
    }

    /** Drags the list up, as a finger does, until its last row shows. */
    static void scrollToEnd(RecyclerView list) {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The jump puts the last row on screen. The drag below then scrolls the list toward its
        // end, from 80% to 20% of its height.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> layout.findLastVisibleItemPosition() == list.getAdapter().getItemCount() - 1);
        // All events share one down time, with the move and up 500 and 1000 ms after it.
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, list.getHeight() * 0.8f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, x, list.getHeight() * 0.2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, list.getHeight() * 0.2f, 0));
        frames();
    }

    /** Pulls the shown list down from its top, as a finger does, and lets it go. */
    static SwipeRefreshLayout pull(HomeActivity activity) {
        SwipeRefreshLayout swipe = shownPage(activity).findViewById(R.id.swiperefresh);
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The drag starts near the top, at 10% of the height. A small first move of 40 px lets the
        // layout take the gesture before the long pull to 90%.
        float top = swipe.getHeight() * 0.1f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, top, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, top + 40, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, x, swipe.getHeight() * 0.9f, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, x, swipe.getHeight() * 0.9f, 0));
        // Fails if the pull did not reach the distance that starts a refresh.
        assertTrue(swipe.isRefreshing());
        // The layout tells its listener, the list's fragment, when the spinner's animation ends;
        // Robolectric runs no view animation, so the listener is told here.
        ((RecyclerViewFragment) shownFragment(activity)).onRefresh();
        return swipe;
    }

    /** The message of the alert dialog shown last, or null. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an alert that is still showing counts, so a dismissed one cannot satisfy a later
        // wait.
        return dialog instanceof AlertDialog && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void homeShowsTheChosenSectionsWithBreakingNews() throws Exception {
        // Section 4 is listed first, so it leads the home feed. The fetch below asks for the same
        // order.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setSelectedCustomSections("4,1");
        HomeActivity activity = startHome().get();

        HomeNews home = fetch("/home?sections=4,1", HomeNews.class);
        List<NewsSection> sections = home.homeNews.get(0).newsSections;
        View content = shownPage(activity);
        assertEquals(sections.get(0).news.get(0).title, titles(activity).get(0));
        assertEquals(sections.get(0).title, Launch.texts(content, R.id.section_name).get(0));
        // Breaking news arrives as HTML and is compared as its plain text.
        assertEquals(Html.fromHtml(home.breakingNews).toString(), Launch.texts(content, R.id.breaking_news).get(0));
    }

    @Test
    public void homeRefreshReloadsTheFeedInPlace() throws Exception {
        HomeActivity activity = startHome().get();
        RecyclerView list = shownPage(activity).findViewById(R.id.recycler_view);
        int rows = list.getAdapter().getItemCount();

        SwipeRefreshLayout swipe = pull(activity);
        idleUntil(() -> !swipe.isRefreshing());
        // A refresh replaces the rows rather than appending to them, so the count stays the same.
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void homeStoryTapOpensItsStory() throws Exception {
        HomeActivity activity = startHome().get();
        // The second story is used so the position extra is really checked. A missing extra gives
        // -1 and fails the lookup.
        String title = section(1, 0).news.get(1).title;
        find(shownPage(activity), R.id.news_item_view, title).performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(title, NewsDetailStoreManager.getInstance().mNewsDetailItems.get(detail.getIntExtra("position", -1)).title);
    }

    @Test
    public void viewAllOpensThatSection() throws Exception {
        HomeActivity activity = startHome().get();
        find(shownPage(activity), R.id.section_container, "Sports").findViewById(R.id.view_all).performClick();
        frames();

        String first = section(4, 0).news.get(0).title;
        idleUntil(() -> titles(activity).contains(first));
        // Opened from "View all", the section sets the title to its own name, unlike a tab of the
        // pager.
        assertEquals("Sports", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void listingPagesToTheTotalCount() throws Exception {
        HomeActivity activity = openSection("India");
        News first = section(1, 0);
        idleUntil(() -> titles(activity).contains(first.news.get(0).title));
        RecyclerView list = shownPage(activity).findViewById(R.id.recycler_view);
        // Each round scrolls to the end and waits for the adapter to grow. A page that loads
        // nothing stalls the wait.
        for (int loaded = first.news.size(); loaded < first.totalCount; ) {
            scrollToEnd(list);
            int before = loaded;
            idleUntil(() -> list.getAdapter().getItemCount() > before);
            loaded = list.getAdapter().getItemCount();
        }
        // One more scroll after the total is reached shows that no further page is appended.
        scrollToEnd(list);
        assertEquals(first.totalCount, list.getAdapter().getItemCount());
        // The last row must be the second story of page 2, so the pages were appended in order.
        assertEquals(section(1, 2).news.get(1).title, titles(activity).get(titles(activity).size() - 1));
    }

    @Test
    public void emptySectionSaysSo() {
        HomeActivity activity = openSection("Technology");
        idleUntil(() -> Launch.texts(shownPage(activity), R.id.empty_view).contains(activity.getString(R.string.data_not_available)));
        assertEquals(View.GONE, shownPage(activity).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void topicLabelOpensTheTopic() throws Exception {
        HomeActivity activity = openSection("World");
        // Picks the first story carrying a topic. The test fails if the section has none.
        NewsItem story = section(2, 0).news.stream().filter(item -> item.topicItem != null).findFirst().get();
        idleUntil(() -> titles(activity).contains(story.title));
        find(shownPage(activity), R.id.news_item_view, story.title).findViewById(R.id.txt_topic_name).performClick();

        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicsDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(story.topicItem.topicTitle, topic.getStringExtra("newsTitle"));
        assertEquals(story.topicItem.topiSectionUrl, topic.getStringExtra("url"));
        assertTrue(topic.getBooleanExtra("from_topic_list", false));
    }

    @Test
    public void tabPagerShowsThePickedTab() throws Exception {
        HomeActivity activity = startHome().get();
        tab(activity, "India");
        String first = section(1, 0).news.get(0).title;
        idleUntil(() -> titles(activity).contains(first));
        // A tab of the pager keeps the "Home" title.
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void statesPageShowsThePickedState() throws Exception {
        HomeActivity activity = openSection("States");
        String maharashtra = section(11, 0).news.get(0).title;
        idleUntil(() -> titles(activity).contains(maharashtra));

        TextView picker = shownPage(activity).findViewById(R.id.states_selection_text);
        assertEquals("Maharashtra", picker.getText().toString());
        picker.performClick();
        ListView states = shownPage(activity).findViewById(R.id.states_list_view);
        // Position 1 is Kerala. The state list reads only the position, not the view.
        states.performItemClick(null, 1, 1);
        String kerala = section(12, 0).news.get(0).title;
        idleUntil(() -> titles(activity).contains(kerala));
        assertEquals("Kerala", picker.getText().toString());
        // Picking a state hides the list again.
        assertEquals(View.GONE, states.getVisibility());
    }

    @Test
    public void latestCoverFlowCountsAndOpensItsCards() throws Exception {
        HomeActivity activity = startHome().get();
        tab(activity, "Latest");
        News latest = fetch("/latest?page=0", News.class);
        idleUntil(() -> !Launch.texts(shownPage(activity), R.id.txt_item_title).isEmpty());
        assertEquals(latest.news.get(0).title, Launch.texts(shownPage(activity), R.id.txt_item_title).get(0));
        // The counter reads "1 of N" for the first card, where N is the size of page 0.
        assertEquals("1 of " + latest.news.size(), Launch.texts(shownPage(activity), R.id.txt_count).get(0));

        FancyCoverFlow flow = shownPage(activity).findViewById(R.id.view_latest_news);
        flow.performItemClick(flow.getSelectedView(), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(latest.news.get(0).title, NewsDetailStoreManager.getInstance().mNewsDetailItems.get(detail.getIntExtra("position", -1)).title);
    }

    @Test
    public void offlineListingAlertsThenRefreshesOnceOnline() throws Exception {
        HomeActivity activity = startHome().get();
        sServer.stop();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back once the offline part ends.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            pick(activity, "World");
            idleUntil(() -> activity.getString(R.string.no_internet_con).equals(alert()));
            assertEquals(activity.getString(R.string.data_not_available), Launch.texts(shownPage(activity), R.id.empty_view).get(0));
        } finally {
            // Restarted in finally so a failed assertion does not leave later tests without a
            // server.
            sServer = StandInServer.start();
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The offline alert is dismissed before pulling, as a user would have to.
        ShadowDialog.getLatestDialog().dismiss();
        pull(activity);
        String first = section(2, 0).news.get(0).title;
        idleUntil(() -> titles(activity).contains(first));
        assertTrue(Launch.texts(shownPage(activity), R.id.empty_view).isEmpty());
    }

    @Test
    public void latestCardOfAnUnreadStoryIsNotGreyedWhenItsViewIsReused() throws Exception {
        News latest = fetch("/latest?page=0", News.class);
        // Marks the first story as read, so its card is greyed.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).addToVisitedNews(latest.news.get(0).newsID);
        HomeActivity activity = startHome().get();
        tab(activity, "Latest");
        idleUntil(() -> !Launch.texts(shownPage(activity), R.id.txt_item_title).isEmpty());

        FancyCoverFlow flow = shownPage(activity).findViewById(R.id.view_latest_news);
        // Card 1 is built on the view already used for card 0, which is greyed. An unread story
        // must clear that filter.
        View card = flow.getAdapter().getView(1, flow.getAdapter().getView(0, null, flow), flow);
        assertNull(((ImageView) card.findViewById(R.id.img_item_dailybrief)).getColorFilter());
    }
}
