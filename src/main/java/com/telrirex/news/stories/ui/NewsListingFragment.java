/*
 * Loads a paged news list for one section URL into a RecyclerView, with pull-to-refresh, a
 * breaking-news ticker and an ad slot. onActivityCreated installs the adapter and starts the first
 * download. If the URL contains "@page", scrolling checks canLoadMore and fetches the next page.
 * Each response appends to mNewsList, which the adapter reads directly. The page counter, the
 * loading flag and the refresh state are shared between the scroll listener and the Volley
 * callbacks. A tap passes the whole list and the tapped index to the item-click listener.
 */
package com.telrirex.news.stories.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.telrirex.news.stories.ui.adapter.NewsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsListingFragment extends RecyclerViewFragment implements Constants.BundleKeys,View.OnClickListener
{
    private List<NewsItem> mNewsList = new ArrayList<>();
    private int mClickedListPosition;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only a non-empty "title" argument changes the action bar; otherwise the title already
        // shown stays.
        if(!TextUtils.isEmpty(getArguments().getString("title")))
        {
            mActionBarListener.setActionBarTitle(getArguments().getString("title"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Without the "@page" marker in the URL no scroll listener is added, so only the first
        // page is fetched.
        if (getArguments().getString("url").contains("@page"))
        {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    // This runs on every scroll state change. canLoadMore decides from the loaded
                    // count and the total reported by the last response.
                    if (canLoadMore(mNewsList.size(),mTotalItemCount))
                    {
                        mPageNumber++;
                        downloadNewsList();
                    }
                }
            });
        }
        mRecyclerView.setAdapter(new NewsListAdapter(mNewsList,this));
        downloadNewsList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive while getActivity is null; nothing is done then.
        if (getActivity() != null)
        {
            if (isVisibleToUser)
            {
                mActionBarListener.setIshomeFragment(false);
            }

            // The no-network alert is skipped while a download is marked as in progress.
            if (isVisibleToUser && !Network.isAvailable(getActivity()) && !mIsDataDownloading)
            {
                Utility.showNoNetworkAlert(getActivity());
            }
        }
    }

    private void downloadNewsList()
    {
        mLoading = true;
        String url = UrlUtils.getNewsFinalUrl(getArguments().getString("url"), mPageNumber);
        Utility.Log("url", url);
        // The tag is this fragment's toString, the same value onDestroyView uses to cancel a
        // pending request.
        mRequestTag = toString();
        NewsConnectionManager.downloadNewsList(getActivity(), url, new Response.Listener<News>()
        {
            @Override
            public void onResponse(News response)
            {
                // A response that arrives after the fragment has left its activity is dropped
                // before any view is touched.
                if(getActivity() ==null || response == null)
                {
                    return;
                }
                hideProgressBar();
                mLoading = false;
                if(!TextUtils.isEmpty(response.breakingNews))
                {
                    mBreakingNewsContainer.setVisibility(View.VISIBLE);
                    TextView breakingNewsTV = (TextView) mBreakingNewsContainer.findViewById(R.id.breaking_news);
                    breakingNewsTV.setText(Html.fromHtml(response.breakingNews));
                    breakingNewsTV.setSelected(true);
                }
                // Ad visibility and the ad id are set only from the first page, so later pages
                // leave the ad as it is.
                if(mPageNumber == 0)
                {
                    if(!TextUtils.isEmpty(response.dfpAdId))
                    {
                        mAdIdListener.setAdVisibility(View.VISIBLE);
                        mAdIdListener.onAdIdChange(response.dfpAdId);
                    }
                    else
                    {
                        mAdIdListener.setAdVisibility(View.GONE);
                    }
                }
                // During a pull-to-refresh the old items are cleared first, so the new results
                // replace them instead of being appended.
                if(mSwipeRefreshLayout.isRefreshing())
                {
                    mNewsList.clear();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
                mSwipeRefreshLayout.setRefreshing(false);
                // An empty page stops here, after the spinner and refresh state have been reset;
                // with nothing loaded at all, the empty text shows.
                if (response == null || response.news == null || response.news.isEmpty())
                {
                    if(mNewsList.size() == 0)
                    {
                        showEmptyView(getString(R.string.data_not_available));
                    }
                    return;
                }
                // The total comes from the latest non-empty response and feeds the canLoadMore
                // check on the next scroll.
                mTotalItemCount = response.totalCount;
                hideEmptyView();
                checkForAdItem(response.news);
                mNewsList.addAll(response.news);
                if (Network.isAvailable(getContext()))
                {
                    ((NewsListAdapter) mRecyclerView.getAdapter()).setTotalItemCount(mTotalItemCount);
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if(getActivity() !=null)
                {
                    // The empty view appears only when nothing is loaded yet, so a failed later
                    // page keeps the items already shown.
                    if(mNewsList.size() == 0 )
                    {
                        showEmptyView(getString(R.string.data_not_available));
                    }
                    hideProgressBar();
                    mLoading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The failed page is asked for again on the next scroll.
                    if (mPageNumber > 0)
                    {
                        // For example, if page 3 fails the counter drops back to 2, and the next
                        // qualifying scroll raises it to 3 again.
                        mPageNumber--;
                    }
                    if (!Network.isAvailable(getActivity()))
                    {
                        // Clearing this flag lets setUserVisibleHint show the alert when the tab
                        // becomes visible again.
                        mIsDataDownloading = false;
                        if(getUserVisibleHint())
                        {
                            Utility.showNoNetworkAlert(getActivity());
                        }
                    }
                }
            }
        },mRequestTag, Request.Priority.NORMAL, false);
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        downloadNewsList();
    }

    /**
     * Marks each item with a non-empty adID as a native ad view so the adapter can render it as an
     * ad. Other items keep their view type.
     */
    private void checkForAdItem(List<NewsItem> newsList)
    {
        for(NewsItem item : newsList)
        {
            if(!TextUtils.isEmpty(item.adID))
            {
                item.viewType = HomeAdapter.NewsViewType.NATIVE_AD_VIEW;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The clicked view's tag must hold its list position as an Integer for this cast to work.
        mClickedListPosition = (int) v.getTag();
        News news = new News();
        // The live list is wrapped by reference, so the receiver sees every item loaded so far.
        news.news = mNewsList;
        mItemClickListener.onNewsItemClick(news, mClickedListPosition);
    }

    @Override
    public void onDestroyView()
    {
        // Requests with this fragment's tag are cancelled so their callbacks don't run after the
        // view is gone.
        if(getActivity() !=null)
            VolleyHelper.getInstance(getActivity()).cancelRequest(mRequestTag);
        super.onDestroyView();
    }
}
