/*
 * Base fragment for scrolling lists that inflates a vertical RecyclerView with an empty-state
 * text, a progress bar, a breaking news container and a pull-to-refresh wrapper. It gives
 * subclasses helpers to show and hide these views. Subclasses keep mLoading and mPageNumber, and
 * canLoadMore tells them when to fetch the next page. As a side effect, canLoadMore enables
 * pull-to-refresh only when the list sits at its very top. onRefresh resets the page number to 0
 * and shows the spinner.
 */
package com.telrirex.news.common.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.common.utils.Network;

public abstract class RecyclerViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Subclasses set this while a page request is in flight; canLoadMore returns false while it is
     * true, which prevents duplicate page requests.
     */
    protected boolean mLoading = false;
    private TextView mEmptyView;
    protected View mBreakingNewsContainer;
    private LinearLayoutManager mLayoutManager;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected int mPageNumber;
    protected int mTotalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green, R.color.orange);
        mBreakingNewsContainer = rootView.findViewById(R.id.breaking_news_container);
        mRecyclerView.setFocusable(false);

        return rootView;
    }

    protected void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    protected void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    protected void showEmptyView(String message) {
        mEmptyView.setText(message);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Returns true only when online, the list holds more items than are visible, the last item is
     * on screen and no load is running. Example: first visible position 15 plus 5 attached
     * children equals an item count of 20, so the end is reached. Offline it always returns false.
     * Each call also refreshes whether pull-to-refresh is enabled.
     */
    protected boolean canLoadMore(int visibleItemCount, int totalItemCount) {
        boolean canLoad = false;
        boolean isScrolledToLast;
        handleSwipeToRefresh();
        if (Network.isAvailable(getActivity())) {
            isScrolledToLast = (mLayoutManager.findFirstVisibleItemPosition() + mRecyclerView.getChildCount() == mLayoutManager.getItemCount());

            if (visibleItemCount < totalItemCount && isScrolledToLast && !mLoading) {
                canLoad = true;
            } else {
                canLoad = false;
            }
        }
        return canLoad;
    }

    private void handleSwipeToRefresh() {
        boolean isEnable = false;
        if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
            boolean firstItemVisible = mLayoutManager.findFirstVisibleItemPosition() == 0;
            // Position 0 being first visible is not enough; its top edge must be at 0, so a partly
            // scrolled first row still disables refresh. An empty list also disables it.
            boolean topOfFirstItemVisible = mRecyclerView.getChildAt(0).getTop() == 0;
            isEnable = firstItemVisible && topOfFirstItemVisible ? true : false;
        }
        mSwipeRefreshLayout.setEnabled(isEnable);
    }

    @Override
    public void onRefresh() {
        // Resets paging so the next load starts from the first page.
        mSwipeRefreshLayout.setRefreshing(true);
        mPageNumber = 0;
    }
}
