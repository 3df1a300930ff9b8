/*
 * Shows a photo gallery as one page of a swipeable pager. The gallery's images are fetched from a
 * URL made by putting the news id into the configured photo detail address, and each image becomes
 * one page of an inner ViewPager. The arguments must hold "newsId" and the "parcel" NewsItem,
 * which onActivityCreated reads after onCreateView has bound the views. The success handler stores
 * the News, installs the adapter and calls onPageSelected(0) itself. Page changes update
 * mCurrentPosition and mImagesViewed, which the share button and the gallery event in onDestroy
 * read later.
 */
package com.telrirex.news.photos.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.stories.NewsConnectionManager;
import com.telrirex.news.stories.dto.News;

import java.util.HashMap;
import java.util.List;

/**
 * Photo gallery page of the story detail pager: the gallery's images are swiped one by one, each
 * with its caption and an "i of n" label, with read later and share for the whole gallery.
 */
public class PhotoDetailFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Gallery id from the arguments; it goes into the request URL and into the gallery event.
     */
    private long mNewsId;
    /**
     * The NewsItem passed in as "parcel". The read later state, the shared title and timestamp,
     * and the event title all come from it, not from the downloaded gallery.
     */
    private NewsItem mPhotoItem;
    private String mUrl;
    /**
     * Downloaded gallery. It is null until a successful answer arrives, and once set its news list
     * holds at least one item.
     */
    private News mNews;
    /**
     * Index of the page last selected. It picks the image whose share link is used.
     */
    private int mCurrentPosition;
    /**
     * How many images of the gallery have been reached, for the CleverTap event.
     */
    private int mImagesViewed;
    private ViewPager mPhotoPager;
    private ProgressBar mProgressBar;
    private TextView mTxtCount;
    private TextView mTxtCaption;
    private ImageView mImgFavorite;

    /**
     * The arguments must carry "newsId" as a long and "parcel" as a NewsItem; both are read in
     * onActivityCreated.
     */
    public static Fragment newInstance(Bundle args) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        mPhotoPager = (ViewPager) view.findViewById(R.id.photo_pager);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTxtCount = (TextView) view.findViewById(R.id.txt_photo_count);
        mTxtCaption = (TextView) view.findViewById(R.id.txt_photo_caption);
        mImgFavorite = (ImageView) view.findViewById(R.id.imgFavorite);
        // Listeners are attached only here, so onClick and onPageSelected cannot fire before the
        // views exist.
        mPhotoPager.addOnPageChangeListener(this);
        mImgFavorite.setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        mNewsId = bundle.getLong("newsId");
        mPhotoItem = bundle.getParcelable("parcel");
        // The read later icon reflects the passed item right away, before the download finishes.
        setFavoriteImage(FavoriteHelper.getInstance().isPhotoFavorite(mPhotoItem));

        // The fragment's own toString serves as the request tag, so onDestroyView cancels only
        // this page's request.
        mRequestTag = toString();
        // Every "@newsID" in the configured URL is replaced by the id; for id 42 each one becomes
        // "42".
        mUrl = ConfigManager.getInstance().getConfiguration().customAPI.photoDetailPageUrl
                .replace("@newsID", String.valueOf(mNewsId));
        NewsConnectionManager.downloadNewsList(getActivity(), mUrl, new Response.Listener<News>() {
            @Override
            public void onResponse(News response) {
                // A late answer for a page whose views are gone is dropped.
                if (getView() == null) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // An answer with no images counts as no data. The toast shows and no adapter is
                // set, so mNews stays null and share does nothing.
                if (response == null || response.news == null || response.news.isEmpty()) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.data_not_available));
                    return;
                }
                mNews = response;
                mPhotoPager.setAdapter(new PhotoPagerAdapter(response.news));
                // Setting an adapter does not make ViewPager call onPageSelected for the first
                // page. The call here fills in the count and caption for image 1 and counts that
                // image as viewed.
                onPageSelected(0);
                // Runs only after mNews is set, because loadBottomAd reads its ad id.
                loadBottomAd();
                AnalyticsTrackingHelper.trackPageView(getActivity(), AnalyticsTrackingHelper.PHOTO_DETAIL);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() == null) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // A failure with no connection gets the no network alert; any other failure gets a
                // generic loading error toast.
                if (!Network.isAvailable(getActivity())) {
                    Utility.showNoNetworkAlert(getActivity());
                } else {
                    Utility.showToast(getActivity(), getResources().getString(R.string.loading_error));
                }
            }
        }, mRequestTag, Request.Priority.HIGH, true);
    }

    /**
     * The activity's one banner shows the ad of the visible page.
     */
    private void loadBottomAd() {
        // The page must be the visible one and the answer must carry an ad id. A hidden page that
        // loads first leaves the banner alone until setUserVisibleHint makes it visible.
        if (getUserVisibleHint() && mNews != null && !TextUtils.isEmpty(mNews.dfpAdId)) {
            mAdIdListener.onAdIdChange(mNews.dfpAdId);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. In that case the success handler calls
        // loadBottomAd itself once the data is there.
        if (isVisibleToUser && getView() != null) {
            loadBottomAd();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Called by the pager and once directly after the download, so mNews is set by the time
        // this runs.
        List<NewsItem> photos = mNews.news;
        mCurrentPosition = position;
        // Keeps the highest page reached plus one, not a swipe count. Going to page 3, back to 1,
        // then on to 2 leaves it at 4.
        mImagesViewed = Math.max(mImagesViewed, position + 1);
        // The label is one based: position 0 in a gallery of 5 reads "1 of 5".
        mTxtCount.setText(position + 1 + " of " + photos.size());
        mTxtCaption.setText(photos.get(position).title);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgFavorite:
                // The state is read from FavoriteHelper on each tap, so the toggle follows what is
                // stored. It acts on the passed gallery item, not on the image shown.
                if (FavoriteHelper.getInstance().isPhotoFavorite(mPhotoItem)) {
                    FavoriteHelper.getInstance().unFavoritePhoto(mPhotoItem, getActivity());
                    setFavoriteImage(false);
                    Utility.showToastLongTime(getActivity(), getResources().getString(R.string.remove_read_later));
                } else {
                    FavoriteHelper.getInstance().addPhotoToFavorite(mPhotoItem, getActivity());
                    setFavoriteImage(true);
                    Utility.showToastLongTime(getActivity(), getResources().getString(R.string.added_read_later));
                }
                break;

            case R.id.btn_share:
                // Before the gallery loads, a tap on share does nothing.
                if (mNews != null) {
                    // The gallery is shared under its own title with the link of the image shown.
                    NewsItem item = new NewsItem();
                    item.title = mPhotoItem.title;
                    item.shareLink = mNews.news.get(mCurrentPosition).shareLink;
                    item.timestamp = mPhotoItem.timestamp;
                    item.newsType = 2;
                    ((BaseActivity) getActivity()).onShareClick(item);
                }
                break;

            default:
                break;
        }
    }

    private void setFavoriteImage(boolean isFavorited) {
        mImgFavorite.setImageResource(isFavorited ? R.drawable.icn_read_later_selected : R.drawable.icn_read_later);
    }

    @Override
    public void onDestroyView() {
        // Cancelling by tag before the views go keeps a late answer from reaching them; the
        // getView checks in the listeners drop any answer that still arrives.
        VolleyHelper.getInstance(getActivity()).cancelRequest(mRequestTag);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The gallery event is sent once, when the fragment is destroyed, and only if at least one
        // image was selected, which means after a successful download. Its image count is
        // mImagesViewed.
        if (mImagesViewed > 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(CleverTapAnalyticsHelper.TITLE, mPhotoItem.title);
            map.put(CleverTapAnalyticsHelper.NEWS_ID, String.valueOf(mNewsId));
            map.put(CleverTapAnalyticsHelper.NUMBER_OF_IMAGE, mImagesViewed);
            CleverTapAnalyticsHelper.trackEvent(getActivity(), CleverTapAnalyticsHelper.GALLERY_VIEW_EVENT, map);
        }
    }

    /**
     * One NetworkImageView a page.
     */
    private static class PhotoPagerAdapter extends PagerAdapter {
        private List<NewsItem> mPhotoList;

        PhotoPagerAdapter(List<NewsItem> photoList) {
            mPhotoList = photoList;
        }

        @Override
        public int getCount() {
            // One page per image in the downloaded list.
            return mPhotoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, since instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view. NetworkImageView loads the URL through Volley's shared
            // ImageLoader and shows the placeholder in the meantime.
            NetworkImageView imageView = new NetworkImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setDefaultImageResId(R.drawable.place_holder_image);
            imageView.setImageUrl(mPhotoList.get(position).imageUrl,
                    VolleyHelper.getInstance(container.getContext()).getImageLoader());
            // MATCH_PARENT in both directions makes the image fill the page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped pages are removed from the pager, so only the pages the pager keeps stay
            // attached.
            container.removeView((View) object);
        }
    }
}
