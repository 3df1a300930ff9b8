/*
 * Loads the home news feed into a recycler list and routes taps on its rows. onActivityCreated
 * builds the list that HomeAdapter shares and starts downloadHomeNews. The download fills the
 * "url" argument with the saved section ids, and on success flattens every section's stories, in
 * order, into mNewsItemList before one notify. A pull-to-refresh repeats the download and clears
 * old rows first. Clicks come back from the adapter with the row position in the view's tag, which
 * picks the item to open.
 */
package com.telrirex.news.home.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.RecyclerViewFragment;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.home.HomeConnectionManager;
import com.telrirex.news.home.dto.HomeNews;
import com.telrirex.news.home.dto.NewsSection;
import com.telrirex.news.home.dto.SectionCustomizationItem;
import com.telrirex.news.home.ui.adapter.HomeAdapter;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends RecyclerViewFragment implements View.OnClickListener {

    /**
     * Held by reference by HomeAdapter, so each change here must be followed by a notify call on
     * the adapter.
     */
    private List<NewsItem> mNewsItemList;
    /**
     * Adapter position of the last tapped row, read from the tag that NewsViewHolder.onClick sets.
     */
    private int mClickedListPosition;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Made before the adapter because the adapter keeps this exact reference; assigning a new
        // list later would leave the adapter on the old one.
        mNewsItemList = new ArrayList<>();
        mRecyclerView.setAdapter(new HomeAdapter(mNewsItemList, this));
        downloadHomeNews();
    }

    private void downloadHomeNews() {
        String sectionsString = PreferenceHelper.getInstance(getActivity()).getSelectedCustomSections();
        // If no sections were ever saved, every configured section id is stored first, so the
        // replace below always has a joined id list to insert.
        if (TextUtils.isEmpty(sectionsString)) {
            setPreferenceForCustomization();
        }
        String url = getArguments().getString("url");
        // The ids are read again rather than taken from sectionsString, since that may have been
        // empty before the line above; e.g. saved "3,7" turns "…=@sectionIDS" into "…=3,7".
        url = url.replace("@sectionIDS", PreferenceHelper.getInstance(getActivity()).getSelectedCustomSections());
        // The same tag lets onDestroyView cancel this request.
        mRequestTag = toString();
        Utility.Log("home page url is",url);
        HomeConnectionManager.downloadHomeNewsList(getActivity(), url, new Response.Listener<HomeNews>() {

            @Override
            public void onResponse(HomeNews response) {
                // A reply can arrive after the fragment is detached; getActivity() is then null
                // and no view is touched.
                if (getActivity() != null) {
                    hideProgressBar();

                    // Only a pull-to-refresh clears old rows; otherwise new rows are appended to
                    // whatever the list already holds. The adapter hears of the clear at once, as an
                    // empty answer returns below before any notify.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mNewsItemList.clear();
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                    mSwipeRefreshLayout.setRefreshing(false);

                    // Only the first homeNews entry is used; a missing response, list, first entry
                    // or section list all end in the empty view.
                    if (response == null || response.homeNews == null || response.homeNews.isEmpty() || response.homeNews.get(0) == null || response.homeNews.get(0).newsSections == null) {
                        showEmptyView();
                        return;
                    }
                    if (!TextUtils.isEmpty(response.dfpAdId)) {
                        mAdIdListener.setAdVisibility(View.VISIBLE);
                        mAdIdListener.onAdIdChange(response.dfpAdId);
                    }else{
                        mAdIdListener.setAdVisibility(View.GONE);
                    }
                    hideEmptyView();
                    setUpHomeView(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Same detached-fragment guard as the success path.
                if (getActivity() != null) {
                    hideProgressBar();
                    mSwipeRefreshLayout.setRefreshing(false);
                    showEmptyView();

                    // Offline failures reset mIsDataDownloading, so the alert appears now if the
                    // tab is visible, or later from setUserVisibleHint when it becomes visible.
                    if (!Network.isAvailable(getActivity())) {
                        mIsDataDownloading = false;
                        if (getUserVisibleHint()) {
                            Utility.showNoNetworkAlert(getActivity());
                        }
                    }
                }
            }
        }, mRequestTag);
    }

    private void setUpHomeView(HomeNews response) {

        // For breaking news
        if (!TextUtils.isEmpty(response.breakingNews)) {
            mBreakingNewsContainer.setVisibility(View.VISIBLE);
            TextView breakingNewsTV = (TextView) mBreakingNewsContainer.findViewById(R.id.breaking_news);
            breakingNewsTV.setText(Html.fromHtml(response.breakingNews));
            breakingNewsTV.setSelected(true);
        } else {
            mBreakingNewsContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(response.dfpAdId)) {
            mAdIdListener.onAdIdChange(response.dfpAdId);
        } else {
            mAdIdListener.setAdVisibility(View.GONE);
        }

        List<NewsSection> sections = response.homeNews.get(0).newsSections;

        // Sections become one flat list: a section with 3 stories then one with 2 give 5 rows, and
        // rows 0 and 3 carry the section header. Null or empty sections add nothing.
        for (NewsSection section : sections) {
            if (section.news != null && !section.news.isEmpty()) {
                for (int index = 0; index < section.news.size(); index++) {
                    NewsItem item = section.news.get(index);
                    item.detailPageName = section.title;
                    // Only a section's first story carries the header and section id; it keeps its
                    // own isViewAll unless the section hides children.
                    if (index == 0) {
                        item.sectionName = section.title;
                        item.sectionId = section.sectionId;
                        if (!section.showChildren) {
                            item.isViewAll = false;
                        }
                    }

                    // A story with an ad id is shown as an ad row instead of a card.
                    if (!TextUtils.isEmpty(item.adID)) {
                        item.viewType = HomeAdapter.NewsViewType.NATIVE_AD_VIEW;
                    }

                    mNewsItemList.add(item);
                }
            }
        }
        // One full notify after all rows are appended.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Tells the action bar whether home is showing, and shows the offline alert on becoming
     * visible while mIsDataDownloading is false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            if (mActionBarListener != null) {
                if (isVisibleToUser) {
                    mActionBarListener.setIshomeFragment(true);
                } else {
                    mActionBarListener.setIshomeFragment(false);
                }
            }
            if (isVisibleToUser && !Network.isAvailable(getActivity()) && mIsDataDownloading == false) {
                Utility.showNoNetworkAlert(getActivity());
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_all:
                mClickedListPosition = (int) v.getTag();
                mItemClickListener.onViewAllClick(mNewsItemList.get(mClickedListPosition));
                break;

            case R.id.news_item_view:
                mClickedListPosition = (int) v.getTag();
                // The News wraps the live list, not a copy; the detail store gets a filtered copy
                // holding only items of the tapped item's type.
                News news = new News();
                news.news = mNewsItemList;
                mItemClickListener.onHomeNewsItemClick(mNewsItemList.get(mClickedListPosition).detailPageName);
                NewsDetailStoreManager.getInstance().mNewsDetailItems = filterNewsItemBasedOnNewsType(news, news.news.get(mClickedListPosition).newsType);
                mItemClickListener.onNewsItemClick(news, mClickedListPosition);

                break;

            default:
                break;
        }
    }

    /**
     * Works on a copy and iterates the source, so removing does not disturb the loop. E.g. types
     * [2,0,1,2] with newsType 2 keep rows 0 and 3; a type of 0 yields an empty list.
     */
    public List<NewsItem> filterNewsItemBasedOnNewsType(News news, int newsType) {
        List<NewsItem> newsItemList = new ArrayList<>();
        newsItemList.addAll(news.news);

        // Keep only items of the given type; items with type 0 are always dropped
        for (NewsItem item : news.news) {
            if (item.newsType == 0 || item.newsType != newsType) {
                newsItemList.remove(item);
            }
        }
        return newsItemList;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            VolleyHelper.getInstance(getActivity()).cancelRequest(mRequestTag);
        }
        mActionBarListener.setIshomeFragment(false);
        super.onDestroyView();
    }

    /**
     * A swipe leaves the layout refreshing, so the response handler clears the old rows before
     * adding new ones.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        downloadHomeNews();
    }

    /**
     * Joins every configured section id, e.g. ids 1, 4 and 9 become "1,4,9".
     */
    private void setPreferenceForCustomization() {
        List<String> selectedItems = new ArrayList<>();
        for (SectionCustomizationItem item : ConfigManager.getInstance().getConfiguration().newsSections) {
            selectedItems.add(String.valueOf(item.sectionID));
        }
        String selectedIds = TextUtils.join(",", selectedItems);
        PreferenceHelper.getInstance(getActivity()).setSelectedCustomSections(selectedIds);
    }
}
