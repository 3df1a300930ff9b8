/*
 * Provides a base fragment that keeps typed references to its host activity's callbacks. onAttach
 * casts the host to each of three interfaces, and onDetach clears them, so the references are
 * valid only between those two calls. BaseActivity implements all three interfaces, several with
 * empty bodies.
 */
package com.telrirex.news.common.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.stories.dto.News;

public abstract class BaseFragment extends Fragment implements Constants.BundleKeys {
    protected ActionBar mActionBarListener;
    protected ItemClickListener mItemClickListener;
    protected AdIdChangeListener mAdIdListener;
    /**
     * Starts true; this class never changes it.
     */
    protected boolean mIsDataDownloading = true;
    /**
     * This class never sets the tag.
     */
    protected String mRequestTag;

    public interface ActionBar {
        public void setActionBarTitle(String title);

        public void showOrHideActionBar(boolean show);

        public void setIshomeFragment(boolean isHomeFragment);


    }

    public interface ItemClickListener {
        void onNewsItemClick(News news, int position);

        void onHomeNewsItemClick(String newsDetailTitle);

        void onTabSelected(String title);

        void onVideoItemClick(NewsItem newsItem);

        void onPhotoItemClick(NewsItem newsItem);

        void onViewAllClick(NewsItem newsItem);

        void downloadLoginUserTopics();

        void myFeedClickListener();
    }

    public interface AdIdChangeListener {
        void onAdIdChange(String adId);

        void setAdVisibility(int value);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity throws ClassCastException here, outside the try.
        Activity activity = (Activity) context;
        try {
            // All three casts must succeed; a host missing any one of these interfaces fails the
            // attach with ClassCastException.
            mActionBarListener = (ActionBar) activity;
            mItemClickListener = (ItemClickListener) activity;
            mAdIdListener = (AdIdChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName() + " must implement DrawerListener, ItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these means any callback after detach would hit a null reference.
        mActionBarListener = null;
        mItemClickListener = null;
        mAdIdListener = null;
    }
}
