/*
 * Shows search results for the "search_query" argument in the RecyclerView inherited from
 * RecyclerViewFragment. Once the activity exists, it attaches a SearchResultsAdapter backed by
 * mResultList and downloads results once. The response is appended to that same list, the adapter
 * is notified, and totalCount goes to the host activity. A row click comes back to onClick with
 * the row position in the view's tag, and the whole list goes on as a News object to
 * mItemClickListener.
 */
package com.telrirex.news.search.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.RecyclerViewFragment;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.search.SearchConnectionManager;
import com.telrirex.news.search.dto.SearchResultItem;
import com.telrirex.news.search.dto.SearchResults;
import com.telrirex.news.search.ui.adapter.SearchResultsAdapter;
import com.telrirex.news.stories.dto.News;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends RecyclerViewFragment implements View.OnClickListener {

    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned,
     * or the RecyclerView stops seeing updates.
     */
    private List<SearchResultItem> mResultList = new ArrayList<SearchResultItem>();

    private SearchDownloadSuccessListener mSuccessListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast sits outside the try, so a context that is not an Activity throws a plain
        // ClassCastException without the message below.
        Activity activity = (Activity) context;
        try {

            mSuccessListener = (SearchDownloadSuccessListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implement SearchDownloadSuccessListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is turned off; results load only through the single call below.
        mSwipeRefreshLayout.setEnabled(false);
        // The adapter is set before the download starts, so notifyDataSetChanged in the response
        // always finds one.
        mRecyclerView.setAdapter(new SearchResultsAdapter(mResultList, this));
        downloadSearchResults();
    }

    private void downloadSearchResults() {
        // Without a network no request is sent, and the empty view shows the no-connection text
        // instead.
        if (!Network.isAvailable(getActivity())) {
            Utility.showNoNetworkAlert(getActivity());
            hideProgressBar();
            showEmptyView(getResources().getString(R.string.no_internet_con));
        } else {
            SearchConnectionManager.downloadSearchResults(getActivity(),
                    getArguments().getString("search_query"),
                    new Response.Listener<SearchResults>() {

                        @Override
                        public void onResponse(SearchResults response) {
                            // A null activity means the fragment was detached before the reply
                            // came, so all UI work is skipped.
                            if (getActivity() != null) {
                                hideProgressBar();
                                // A null response or a missing "news" array hides the progress bar
                                // and shows nothing else, not even the empty view.
                                if (response != null && response.mSearchResults != null) {
                                    mSuccessListener.onSearchItemsFound(response.totalCount);
                                    mResultList.addAll(response.mSearchResults);
                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                    // Example: a reply with an empty "news" array leaves the list
                                    // empty, so the empty view appears after the count is
                                    // reported.
                                    if (mResultList.isEmpty()) {
                                        showEmptyView();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() != null) {
                                hideProgressBar();
                                // Rows that already loaded stay on screen after an error; the
                                // empty view appears only when nothing was loaded.
                                if (mResultList.isEmpty()) {
                                    showEmptyView();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_result_item_view:
                // The row's adapter position, stored by SearchViewHolder.onClick just before this
                // call.
                int position = (Integer) v.getTag();
                SearchResultItem searchItem = mResultList.get(position);
                News searchedNews = new News();

                NewsItem item = new NewsItem();
                item.newsID = searchItem.newsID;
                item.timestamp = searchItem.timestamp;
                item.title = searchItem.title;
                item.newsType = searchItem.newsType;

                // All results are passed, not just the clicked one, so the receiver can use
                // position to find the item in the full list; SearchResultItem extends NewsItem,
                // so addAll accepts them.
                searchedNews.news = new ArrayList<NewsItem>(mResultList.size());
                searchedNews.news.addAll(mResultList);
                mItemClickListener.onNewsItemClick(searchedNews, position);

                break;

            default:
                break;
        }
    }

    /**
     * Must be implemented by the host activity; onAttach enforces this.
     */
    public interface SearchDownloadSuccessListener {

        void onSearchItemsFound(int count);
    }
}
