/*
 * Tests search from the home toolbar's SearchView. Typing fills its suggestion adapter, and
 * picking a suggestion starts SearchActivity with it. Submitting a query opens the results screen,
 * whose count line and rows are compared with the server's responses fetched directly through
 * fetch.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.find;
import static com.telrirex.news.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.search.dto.SearchResults;
import com.telrirex.news.search.dto.Suggestion;
import com.telrirex.news.search.ui.SearchActivity;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;

import org.junit.Test;

/** Search: suggestions while typing in the home screen's search view, the results screen and a result's story. */
public class SearchTest extends AppTest {

    @Test
    public void typingSuggestsTitlesAndAPickSearchesForIt() throws Exception {
        HomeActivity activity = startHome().get();
        // The search view is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Sets the text without submitting, so only suggestions are requested.
        search.setQuery("rain", false);
        // Fetches the same suggest response the view should have requested, to know the expected
        // count and entries.
        Suggestion suggestion = fetch("/suggest?q=rain", Suggestion.class);
        // The adapter appears and fills asynchronously, so the test waits until it holds exactly
        // as many rows as the server returned.
        idleUntil(() -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == suggestion.suggestions.size());

        // SearchView's inner text field has only a framework id, resolved by name at run time.
        AutoCompleteTextView field = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        // Calls the field's item-click listener at position 1, the second suggestion, without
        // needing a real row view.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), results.getComponent().getClassName());
        // The search_query extra must be that second suggestion.
        assertEquals(suggestion.suggestions.get(1), results.getStringExtra("search_query"));
    }

    @Test
    public void resultsScreenCountsItsResultsAndOpensOne() throws Exception {
        HomeActivity home = startHome().get();
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Submitting the query should start SearchActivity.
        search.setQuery("monsoon", true);
        SearchActivity activity = next(home, SearchActivity.class).get();
        SearchResults results = fetch("/search?q=monsoon", SearchResults.class);
        // Waits for at least one result title before checking.
        idleUntil(() -> !Launch.texts(activity.findViewById(R.id.search_container), R.id.title).isEmpty());

        // The count line is totalCount, a space, then the items_found string; a totalCount of 12
        // gives "12 " followed by that string.
        assertEquals(results.totalCount + " " + activity.getString(R.string.items_found), Launch.texts(activity.findViewById(R.id.total_results), R.id.total_results).get(0));
        String title = results.mSearchResults.get(1).title;
        // Opens the second result by its title.
        find(activity.findViewById(R.id.search_container), R.id.search_result_item_view, title).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The position extra indexes NewsDetailStoreManager's shared item list, which must hold
        // the tapped result at that index.
        assertEquals(title, NewsDetailStoreManager.getInstance().mNewsDetailItems.get(detail.getIntExtra("position", -1)).title);
    }
}
