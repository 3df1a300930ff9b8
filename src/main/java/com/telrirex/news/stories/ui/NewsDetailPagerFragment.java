/*
 * Shows a swipeable set of news detail pages that opens at a given item. onCreate takes the item
 * list from the NewsDetailStoreManager singleton, and the start position, title, category title
 * and topic flag from the arguments. onActivityCreated hands all of these to
 * NewsDetailPagerAdapter, which builds the pages through the child fragment manager. The store has
 * to hold the list before this fragment is created; otherwise the adapter gets the empty default
 * list.
 */
package com.telrirex.news.stories.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.stories.ui.adapter.NewsDetailPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private List<NewsItem> mNews = new ArrayList<>();
    private NewsDetailPagerAdapter mNewsDetailPagerAdapter;
    private ViewPager mViewPager;
    private int mPosition;
    private String mTitle;
    private boolean isTopicViewed = false;
    private String mCategoryTitle;

    /**
     * Attaches the given bundle as the arguments. The bundle should carry "position" and may carry
     * "title", "category_title" and "topicTitle", which are the keys onCreate reads.
     */
    public static NewsDetailPagerFragment getInstance(Bundle bundle) {
        NewsDetailPagerFragment newsDetailPagerFragment = new NewsDetailPagerFragment();
        newsDetailPagerFragment.setArguments(bundle);
        return newsDetailPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list comes from the shared store, not the arguments. A fresh store, after process
        // death or the store's cleanUp, has no list, and the empty default stays.
        if (NewsDetailStoreManager.getInstance().getDetailNewsItems() != null) {
            mNews = NewsDetailStoreManager.getInstance().getDetailNewsItems();
        }

        // getInt returns 0 when "position" is absent, so a bundle without it opens on the first
        // item.
        mPosition = getArguments().getInt("position");

        if (!TextUtils.isEmpty(getArguments().getString("title"))) {
            mTitle = getArguments().getString("title");
        }

        if (!TextUtils.isEmpty(getArguments().getString("category_title"))) {
            mCategoryTitle = getArguments().getString("category_title");
        }
        // The flag is copied only when it is true, so a missing or false value leaves the field at
        // false.
        if (getArguments().getBoolean("topicTitle")) {
            isTopicViewed = getArguments().getBoolean("topicTitle");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail_pager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        onPageSelected(mPosition);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one. The list reference from the store is passed on as it is.
        mNewsDetailPagerAdapter = new NewsDetailPagerAdapter(getChildFragmentManager(), mNews, mTitle, mCategoryTitle, isTopicViewed);
        mViewPager.setAdapter(mNewsDetailPagerAdapter);
        mViewPager.setCurrentItem(mPosition);
        // The listener is added after setCurrentItem, so the jump to the start position does not
        // reach onPageSelected.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
