/*
 * Pages through a list of articles and builds, for each page, a detail fragment that matches the
 * article's type. The constructor copies the incoming list and keeps the screen title, the
 * category title and the topic flag. getItem then packs the fields each fragment type reads into a
 * Bundle and creates a story, photo or video detail fragment.
 */
package com.telrirex.news.stories.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.photos.ui.PhotoDetailFragment;
import com.telrirex.news.stories.ui.NewsDetailFragment;
import com.telrirex.news.video.ui.VideoDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailPagerAdapter extends FragmentStatePagerAdapter implements Constants.BundleKeys {

    /**
     * A private copy of the caller's list, so later changes to that list do not alter getCount or
     * the pages.
     */
    private List<NewsItem> mNewsList = new ArrayList<>();
    private String mTitle;
    private String mCategoryTitle;
    private boolean isTopicViewed = false;
    public NewsDetailPagerAdapter(FragmentManager fragmentManager, List<NewsItem> newsList,
                                  String title, String categoryTitle, boolean topicViewed) {
        super(fragmentManager);
        this.mNewsList.addAll(newsList);
        this.mTitle = title;
        this.mCategoryTitle = categoryTitle;
        this.isTopicViewed = topicViewed;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        switch (mNewsList.get(position).newsType) {
            // Story pages get the shared title, the category title and the topic flag under the
            // key "topicTitle".
            case Constants.ArticleType.STORY:
                bundle.putLong("newsId", mNewsList.get(position).newsID);
                bundle.putString("title", mTitle);
                bundle.putString("category_title", mCategoryTitle);
                bundle.putBoolean("topicTitle", isTopicViewed);
                fragment = NewsDetailFragment.getInstance(bundle);
                break;
            // Photo pages also receive the whole NewsItem as a parcelable under "parcel",
            // alongside the shared titles.
            case Constants.ArticleType.PHOTO:
                bundle.putLong("newsId", mNewsList.get(position).newsID);
                bundle.putString("title", mTitle);
                bundle.putParcelable("parcel", mNewsList.get(position));
                bundle.putString("category_title", mCategoryTitle);
                fragment = PhotoDetailFragment.newInstance(bundle);

                break;
            case Constants.ArticleType.VIDEO:
                bundle.putLong("newsId", mNewsList.get(position).newsID);
                // Video pages take their title from the item's own detailPageName rather than the
                // shared title, and also get the image URL.
                bundle.putString("title", mNewsList.get(position).detailPageName);
                bundle.putString("imageUrl", mNewsList.get(position).imageUrl);
                fragment = VideoDetailFragment.newInstance(bundle);
                break;
            // For any other article type no fragment is created and null is returned.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNewsList.size();
    }

}
