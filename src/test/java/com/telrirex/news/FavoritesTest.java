/*
 * Saves one item from each of three drawer sections through their detail pages, then opens the
 * read-later screen and checks that each of its first three tabs lists only its own item. save
 * picks a section, taps the row by title and passes the detail screen to clickReadLater.
 * clickReadLater taps the current page's favourite button until a toast appears, then waits for
 * the FavoriteHelper totals to change. Removing the story from its detail page and then pausing
 * and resuming the favourites screen must empty the first tab. A second test checks that reading
 * the list again does not clear a list already returned.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.page;
import static com.telrirex.news.Steps.pages;
import static com.telrirex.news.Steps.pick;
import static com.telrirex.news.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.stories.FavoriteActivity;
import com.telrirex.news.stories.dto.NewsDetailItem;
import com.telrirex.news.stories.ui.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Read later: the stories, photos and videos saved from their detail pages, by tab. */
public class FavoritesTest extends AppTest {

    /** Opens the item from the section's list and taps its read-later button. */
    private static void save(HomeActivity activity, String section, String title) {
        pick(activity, section);
        View content = activity.findViewById(R.id.fragment_container);
        // Rows load asynchronously; tapping before the title shows would find no matching row.
        idleUntil(() -> Launch.texts(content, R.id.news_title).contains(title));
        tap(content, R.id.news_title, title);
        NewsDetailActivity detail = next(activity, NewsDetailActivity.class).get();
        clickReadLater(detail);
    }

    /** Taps the read-later button of the shown page until the page has its item and takes it. */
    private static void clickReadLater(NewsDetailActivity detail) {
        FavoriteHelper favorites = FavoriteHelper.getInstance();
        // This is the total across the three lists before the tap. The second wait only needs it
        // to change, so the same helper serves both saving and removing.
        int saved = favorites.getFavoriteNewsList().size() + favorites.getFavoritePhotoList().size() + favorites.getFavoriteVideoList().size();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
        int toasts = ShadowToast.shownToastCount();
        // The click is repeated inside the poll because the page fragment and its button may not
        // be ready yet; a new toast marks that one click was handled.
        idleUntil(() -> {
            ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.imgFavorite).performClick();
            return ShadowToast.shownToastCount() > toasts;
        });
        idleUntil(() -> favorites.getFavoriteNewsList().size() + favorites.getFavoritePhotoList().size()
                + favorites.getFavoriteVideoList().size() != saved);
    }

    private static List<String> tab(FavoriteActivity favorites, int index) {
        // Titles of the visible rows on the pager page at this index; Launch.texts leaves out
        // anything hidden.
        return Launch.texts(page((ViewPager) favorites.findViewById(R.id.viewpager), index).getView(), R.id.news_title);
    }

    @Test
    public void savedItemsShowByTypeOpenAndGoWhenRemoved() {
        HomeActivity activity = startHome().get();
        save(activity, "India", "Monsoon reaches Kerala two days early");
        save(activity, "Photos", "In pictures: the first monsoon showers");
        save(activity, "Videos", "Video: highlights of day one");

        shadowOf(activity).clickMenuItem(R.id.action_read_later);
        ActivityController<FavoriteActivity> controller = next(activity, FavoriteActivity.class);
        FavoriteActivity favorites = controller.get();
        assertEquals(Collections.singletonList("Monsoon reaches Kerala two days early"), tab(favorites, 0));
        assertEquals(Collections.singletonList("In pictures: the first monsoon showers"), tab(favorites, 1));
        assertEquals(Collections.singletonList("Video: highlights of day one"), tab(favorites, 2));

        tab(favorites, 0);
        tap(favorites.findViewById(R.id.viewpager), R.id.news_title, "Monsoon reaches Kerala two days early");
        NewsDetailActivity detail = next(favorites, NewsDetailActivity.class).get();
        // Waits until the detail page's HTML holds the story heading, so the page has its item
        // before its button is tapped.
        idleUntil(() -> pages(detail.findViewById(R.id.fragment_container)).contains("<h1>Monsoon reaches"));
        clickReadLater(detail);
        // Pause then resume runs the favourites screen's resume path, after which the first tab
        // must show the removal.
        controller.pause().resume();
        idleUntil(() -> true);
        assertTrue(tab(favorites, 0).isEmpty());
    }

    @Test
    public void aReadListKeepsItsItemsWhenTheListIsReadAgain() {
        save(startHome().get(), "India", "Monsoon reaches Kerala two days early");
        // The list from the first read must still hold its one item after a second call.
        List<NewsDetailItem> saved = FavoriteHelper.getInstance().getFavoriteNewsList();
        FavoriteHelper.getInstance().getFavoriteNewsList();
        assertEquals(1, saved.size());
    }
}
