/*
 * Shows a paged list of topic news whose first row is a header built from the topic's own
 * metadata, followed by the news items. onActivityCreated attaches the adapter and requests the
 * first page. When the "url" argument contains "@page", a scroll listener asks for more pages by
 * raising the inherited mPageNumber. Each request goes through NewsConnectionManager, and its
 * callbacks share mNewsList, mLoading and mTotalItemCount with the scroll listener and with the
 * adapter, which holds the same list. A pull-to-refresh makes the next response clear the list and
 * rebuild the header.
 */
package com.telrirex.news.topics.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.RecyclerViewFragment;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.UrlUtils;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.home.ui.adapter.HomeAdapter;
import com.telrirex.news.stories.NewsConnectionManager;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.topics.dto.TopicNews;
import com.telrirex.news.topics.ui.adapter.TopicNewsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicNewsListingFragment extends RecyclerViewFragment implements Constants.BundleKeys, View.OnClickListener {
    /**
     * The adapter holds this same list; index 0 is the header row once the first response arrives,
     * so news items start at index 1.
     */
    private List<NewsItem> mNewsList = new ArrayList<>();
    /**
     * Stays true until the header row has been added; onRefresh sets it back so the cleared list
     * gets a fresh header.
     */
    private boolean isFisrtTime = true;

    public TopicNewsListingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; the title is applied only when the "title"
        // argument is non-empty.
        if (!TextUtils.isEmpty(getArguments().getString("title"))) {
            mActionBarListener.setActionBarTitle(getArguments().getString("title"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging is enabled only for urls carrying the "@page" marker; any other url loads a
        // single page.
        if (getArguments().getString("url").contains("@page")) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Fires on every scroll state change, so canLoadMore must guard against
                    // requesting while a load is running or all items are present. The header
                    // row is not counted against the server's total.
                    if (canLoadMore(mNewsList.size() - 1, mTotalItemCount)) {
                        // Example: with a header and 20 news items the list size is 21, so
                        // canLoadMore compares 20 with the server total before this increment.
                        mPageNumber = mPageNumber + 1;
                        downloadNewsList();
                    }
                }
            });
        }
        // The adapter gets this fragment as its click listener and the same list instance, so
        // later changes to mNewsList need only notifyDataSetChanged.
        mRecyclerView.setAdapter(new TopicNewsListAdapter(mNewsList, this));
        downloadNewsList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            if (isVisibleToUser) {
                mActionBarListener.setIshomeFragment(false);
            }
            // In this class mIsDataDownloading is cleared only in the error listener after an
            // offline failure, so that is when becoming visible raises the alert.
            if (isVisibleToUser && !Network.isAvailable(getActivity()) && !mIsDataDownloading) {
                Utility.showNoNetworkAlert(getActivity());
            }
        }
    }

    private void downloadNewsList() {
        // Marks a load as running; each callback clears it again once it gets past its detach
        // check.
        mLoading = true;
        String url = UrlUtils.getNewsFinalUrl(getArguments().getString("url"), mPageNumber);
        Utility.Log("url", url);

        // The fragment's own toString is used as the Volley tag so onDestroyView can cancel this
        // fragment's pending requests by the same tag.
        mRequestTag = toString();

        NewsConnectionManager.downloadTopicNewsList(getActivity(), url, new Response.Listener<TopicNews>() {
            @Override
            public void onResponse(TopicNews response) {
                // A response that arrives after the fragment has left its activity is dropped
                // before any view is touched.
                if (getActivity() == null || response == null) {
                    return;
                }

                hideProgressBar();
                mLoading = false;

                // The refresh indicator is still on only after a pull-to-refresh, so that is when
                // the list is replaced instead of appended to; the clear runs before the header
                // check so the header returns at index 0.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mNewsList.clear();
                }

                mSwipeRefreshLayout.setRefreshing(false);
                mTotalItemCount = response.totalCount;

                // Ad items get their view type before they are added, so the adapter treats them
                // as native ads on the next bind.
                checkForAdItem(response.news);

                // The header row copies title, follow state, follower and story counts and topic
                // id from the response itself, not from any news item.
                if (isFisrtTime) {
                    NewsItem newsItem = new NewsItem();
                    newsItem.title = response.title;
                    newsItem.follow = response.follow;
                    newsItem.followers = response.followers;
                    newsItem.topicId = response.topicId;
                    newsItem.stories = response.stories;
                    mNewsList.add(newsItem);
                    isFisrtTime = false;
                }

                mNewsList.addAll(response.news);
                ((TopicNewsListAdapter) mRecyclerView.getAdapter()).setTotalItemCount(mTotalItemCount);
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // show message data not available if mNewsList holds no news, the header aside.
                if (mNewsList.size() <= 1) {
                    showEmptyView(getString(R.string.data_not_available));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                // show message data not available if mNewsList size 0 .
                if (mNewsList.size() == 0) {
                    showEmptyView(getString(R.string.data_not_available));
                }
                hideProgressBar();
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                // The failed page is asked for again on the next scroll.
                if (mPageNumber > 0) {
                    mPageNumber = mPageNumber - 1;
                }

                // The alert appears only for failures while offline and only if this fragment is
                // the visible page; other errors just end the loading state.
                if (!Network.isAvailable(getActivity())) {
                    mIsDataDownloading = false;
                    if (getUserVisibleHint()) {
                        Utility.showNoNetworkAlert(getActivity());
                    }
                }
            }
        }, mRequestTag, Request.Priority.NORMAL, false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // super.onRefresh starts the refresh indicator, which the response checks to
        // decide whether to clear the list.
        isFisrtTime = true;
        downloadNewsList();
    }

    /**
     * Marks items that carry an ad id as native ad views.
     */
    private void checkForAdItem(List<NewsItem> newsList) {
        for (NewsItem newsItem : newsList) {
            // Items with an empty or null adID keep their existing viewType.
            if (!TextUtils.isEmpty(newsItem.adID)) {
                newsItem.viewType = HomeAdapter.NewsViewType.NATIVE_AD_VIEW;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped view's tag must hold an Integer position set by the adapter; the whole list,
        // header included, is passed on with it.
        int position = (int) v.getTag();
        News news = new News();
        news.news = mNewsList;
        news.topicViewed = true;
        mItemClickListener.onNewsItemClick(news, position);
    }

    @Override
    public void onDestroyView() {

        if (getActivity() != null) {
            // Cancels this fragment's in-flight requests by the tag set in downloadNewsList, so
            // Volley does not deliver their listeners once the view is gone.
            VolleyHelper.getInstance(getActivity()).cancelRequest(mRequestTag);
        }
        super.onDestroyView();
    }
}
