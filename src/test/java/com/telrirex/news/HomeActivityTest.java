/*
 * Checks the home screen against the server's own data: the first section's first row, the Home
 * title, and one drawer row per configured navigation item. Other tests pick World from the drawer
 * and compare it with that section's first page, and reopen the stored My Feed tab. One forces a
 * refresh to a URL whose answer holds no home feed and checks that the list is notified once with
 * zero rows. The last starts with the server stopped and expects a no-connection snackbar whose
 * retry loads rows once the server is back.
 */
package com.telrirex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.home.dto.HomeNews;
import com.telrirex.news.stories.dto.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The start: splash, configuration, drawer and first section, and the retry when it fails. */
public class HomeActivityTest extends AppTest {

    @Test
    public void startShowsTheFirstSectionsStoriesFromTheServer() throws Exception {
        HomeActivity activity = startHome().get();

        // The home feed is fetched with the section list the app is expected to ask for, so its
        // first story's title must head the rows.
        HomeNews home = fetch("/home?sections=1,2,3,4,5", HomeNews.class);
        List<String> rows = Launch.texts(activity.findViewById(R.id.fragment_container), R.id.news_title);
        assertEquals(home.homeNews.get(0).newsSections.get(0).news.get(0).title, rows.get(0));
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        // The drawer adapter must count as many rows as ConfigManager has navigation items.
        assertEquals(ConfigManager.getInstance().getNavigationItems().size(),
                ((ListView) activity.findViewById(R.id.drawer_list)).getAdapter().getCount());
    }

    @Test
    public void drawerPickOpensThePickedSection() throws Exception {
        HomeActivity activity = startHome().get();
        List<NavigationItem> items = ConfigManager.getInstance().getNavigationItems();
        // World is found by title, not by a fixed index; if no item has that title, items.get
        // eventually throws IndexOutOfBoundsException.
        int world = 0;
        while (!items.get(world).title.equals("World")) {
            world++;
        }
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, world, world);
        // The section URL is made relative to the server and its @page placeholder set to 0,
        // giving the page the screen should show first.
        News page = fetch(items.get(world).sectionPageURL.replace(StandInServer.BASE, "").replace("@page", "0"), News.class);
        View content = activity.findViewById(R.id.fragment_container);
        idleUntil(() -> Launch.texts(content, R.id.news_title).contains(page.news.get(0).title));

        assertEquals("World", activity.getSupportActionBar().getTitle());
        assertEquals(world, ConfigManager.getInstance().getSelectedSection());
    }

    @Test
    public void storedMyFeedPositionOpensThatTabAndNamesIt() {
        // Stored before the activity starts, so the view pager must open on tab 1 and the
        // sub-category title must become Latest.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setMyFeedItemPosition(1);
        HomeActivity activity = startHome().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Latest", PreferenceHelper.getInstance(activity).getSubCategoryTitle());
    }

    @Test
    public void refreshWithoutAHomeFeedTellsTheListItIsEmpty() {
        HomeActivity activity = startHome().get();
        Fragment top = Steps.shownFragment(activity);
        RecyclerView.Adapter<?> rows = ((RecyclerView) top.getView().findViewById(R.id.recycler_view)).getAdapter();
        List<Integer> counts = new ArrayList<>();
        // Records the item count at each full data change; the assertion expects exactly one such
        // change, with zero items.
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                counts.add(rows.getItemCount());
            }
        });
        // An answer that holds no home feed.
        top.getArguments().putString("url", StandInServer.BASE + "/latest?page=0");
        ((SwipeRefreshLayout.OnRefreshListener) top).onRefresh();
        idleUntil(() -> Steps.shown(top.getView(), R.id.empty_view, null) != null);
        assertEquals(List.of(0), counts);
    }

    @Test
    public void failedStartOffersRetryWhichThenLoads() {
        // Stopped before the activity is built, so its first configuration request fails.
        sServer.stop();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.no_internet_con),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertTrue(Launch.texts(activity.findViewById(R.id.fragment_container), R.id.news_title).isEmpty());

        // The restarted server must be back in sServer before retry is tapped.
        sServer = StandInServer.start();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idleUntil(() -> !Launch.texts(activity.findViewById(R.id.fragment_container), R.id.news_title).isEmpty());
    }
}
