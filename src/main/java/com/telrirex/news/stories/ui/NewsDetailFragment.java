/*
 * Shows one news story: a header image, an HTML body in a WebView, two banner ads, a horizontal
 * related-news list and up to three suggested topics with Follow buttons. onAttach reads the news
 * id from the arguments, onActivityCreated puts it into the configured detail URL and asks the
 * story manager to download it, and the result returns through onDownloadSuccess or
 * onDownloadFailure. The stored StoryItem then feeds the footer buttons, the font seek bar, the
 * topic rows and the WebView client. That client pushes font size, summary hiding and night mode
 * into the page and reveals the hidden sections once loading finishes.
 */
package com.telrirex.news.stories.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.telrirex.news.R;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.PreferenceManager;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.stories.StoryDetailManager;
import com.telrirex.news.stories.dto.NewsDetailItem;
import com.telrirex.news.stories.dto.StoryItem;
import com.telrirex.news.stories.ui.adapter.ReleatedNewsAdapter;
import com.telrirex.news.topics.dto.FollowTopic;
import com.telrirex.news.topics.dto.SuggestedTopic;
import com.telrirex.news.topics.manager.TopicOverviewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * NewsDetailFragment GUI fragment for displaying detail page selected news.
 */

public class NewsDetailFragment extends BaseFragment implements View.OnClickListener,
        StoryDetailManager.StoryDetailDownloadListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Title from the arguments, set in onAttach; onAttach runs before onCreateView, so initView
     * can already put it on the action bar.
     */
    private String mTitle;
    /**
     * Stays null unless the arguments hold a non-empty category_title.
     */
    private String mCategoryTitle;
    private NetworkImageView mDetailImgView;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private RecyclerView mRelatedNewsList;
    /**
     * Decimal string of the long newsId argument, for example 12345L becomes "12345"; a missing
     * key reads as 0 and gives "0".
     */
    private String mNewsId;
    /**
     * HTML built from the story's title, timestamp, summary and description, loaded with the
     * storyPage.html asset as base URL.
     */
    private String mNewsDetail;
    private CoordinatorLayout mCoordinatorContent;
    private ImageView mImgFavorite;
    /**
     * Null until a download carrying a newsDetail succeeds; the footer actions, font changes and
     * topic rebuilds all read it.
     */
    private StoryItem mStoryItem;
    private ImageView mImgFontSize;
    private String mUrl;
    private NestedScrollView mScrollView;
    private LinearLayout mLinearAdsView, mLinearSuggestedTopics;
    private ImageView mImgDummy;
    private Toolbar mToolbar;
    private TextView mTxtRelateHeader;
    /**
     * Holds whichever banner was created last; after loadBannerAds then loadSecondBannerAds it
     * refers to the footer banner. The ad listener only checks it for null.
     */
    private PublisherAdView mAdView;
    /**
     * Set by setAdapter; setViewVisibility reads it after the page finishes to decide whether the
     * related header and list appear.
     */
    private boolean isRelatedVisible = false;
    private TextView mSuggestedTopicHeader;
    /**
     * The topics currently drawn, at most three; each Follow button finds its topic here by the
     * index stored as its row's tag.
     */
    private List<SuggestedTopic> mSuggestedTopicList;
    private View mSuggestedView;
    private LinearLayout mLinearAdFotter;
    /**
     * The host activity, cast in onAttach; WebView links other than the two external prefixes go
     * to it. Cleared in onDetach so later taps are dropped.
     */
    private OpenWebViewLinkListener mOpenWebLink;
    /**
     * True only when the topicTitle argument is true; it adds the viewed topic to the analytics
     * event.
     */
    private boolean mIsTopicViewed;
    private LinearLayout mLinearContainer;
    private LinearLayout mLinearFotter;

    /**
     * onAttach expects a newsId long in these arguments and may also read title, category_title
     * and topicTitle.
     */
    public static NewsDetailFragment getInstance(Bundle args) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_news_detail_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * initView for initialize view
     *
     * @param view
     */
    private void initView(View view) {
        mDetailImgView = (NetworkImageView) view.findViewById(R.id.img_header);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mRelatedNewsList = (RecyclerView) view.findViewById(R.id.related_news_list);
        // Keeps the related list from taking focus inside the nested scroll view.
        mRelatedNewsList.setFocusable(false);
        mCoordinatorContent = (CoordinatorLayout) view.findViewById(R.id.main_content);
        mTxtRelateHeader = (TextView) view.findViewById(R.id.txt_related_header);
        mImgDummy = (ImageView) view.findViewById(R.id.img_drop_down);
        mImgFontSize = (ImageView) view.findViewById(R.id.imgFontSize);
        mImgFavorite = (ImageView) view.findViewById(R.id.imgFavorite);
        mScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        mLinearAdsView = (LinearLayout) view.findViewById(R.id.linear_ad_view);
        mLinearAdFotter = (LinearLayout) view.findViewById(R.id.linear_ad_view_fotter);
        mSuggestedTopicHeader = (TextView) view.findViewById(R.id.txt_suggested_topic_header);
        mLinearSuggestedTopics = (LinearLayout) view.findViewById(R.id.linear_suggested_topics);
        mSuggestedView = view.findViewById(R.id.view_suggested);
        mLinearFotter = (LinearLayout) view.findViewById(R.id.linear_footer);
        mLinearContainer = (LinearLayout) view.findViewById(R.id.linear_container);
        // The four footer icons share onClick, which switches on the view id.
        view.findViewById(R.id.imgFontSize).setOnClickListener(this);
        view.findViewById(R.id.imgComment).setOnClickListener(this);
        view.findViewById(R.id.imgShare).setOnClickListener(this);
        view.findViewById(R.id.imgFavorite).setOnClickListener(this);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        // The scrim color comes from the remote theme configuration as a color string;
        // Color.parseColor throws IllegalArgumentException on a malformed one.
        collapsingToolbarLayout.setContentScrimColor(Color.parseColor(ConfigManager.getInstance().getConfiguration().customAPI.appTheme.navigationBarColor));
        // The title is left to the action bar rather than the collapsing layout.
        collapsingToolbarLayout.setTitleEnabled(false);

        ((BaseActivity) getActivity()).setSupportActionBar(mToolbar);

        // Read back after setSupportActionBar; it can be null, hence the check.
        final android.support.v7.app.ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(mTitle);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        setWebViewSetting();
        mWebView.setHorizontalScrollBarEnabled(false);
        // Returning true for events with more than one pointer keeps them from the WebView, so
        // pinch zoom never starts; single-pointer events always return false and still reach it.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean eventConsumed = false;

                if (event.getPointerCount() > 1) {
                    //Multi touch detected
                    eventConsumed = true;
                } else { // Single touch detected
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Remember our initial down event location.
                            m_downX = event.getX();
                            eventConsumed = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Pin the x position to the initial touch to block horizontal scrolling.
                            event.setLocation(m_downX, event.getY());

                            eventConsumed = false;
                            break;

                        default:
                            eventConsumed = false;
                    }
                }

                return eventConsumed;
            }

            // Kept per listener: each ACTION_DOWN overwrites it, and later MOVE, UP and CANCEL
            // events of that gesture reuse it. Example: down at x=120 then a move to x=300 is
            // delivered as x=120, so only vertical motion remains.
            private float m_downX;
        });
        // Related, footer and topic sections start hidden; setViewVisibility shows them once the
        // page finishes loading.
        mTxtRelateHeader.setVisibility(View.GONE);
        mRelatedNewsList.setVisibility(View.GONE);
        mLinearFotter.setVisibility(View.GONE);
        mSuggestedTopicHeader.setVisibility(View.GONE);
        mLinearSuggestedTopics.setVisibility(View.GONE);
        mSuggestedView.setVisibility(View.GONE);
    }

    private void updateToolbarTitle(String categoryTitle) {
        // The font is loaded from assets on every call; a missing asset makes createFromAsset
        // throw.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        TextView textTitle = new TextView(getActivity());
        textTitle.setText(categoryTitle);
        // The unit is sp, the default for setTextSize(float).
        textTitle.setTextSize(20);
        textTitle.setTypeface(typeFace);
        textTitle.setPadding(0, 0, 0, 5);
        textTitle.setTextColor(getResources().getColor(R.color.white));
        // Each call adds another TextView, so two calls leave two titles in the toolbar.
        mToolbar.addView(textTitle);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach has set mNewsId; String.replace swaps every @newsID in the
        // configured template, e.g. id 42 turns a template ending in /@newsID into one ending in
        // /42.
        mUrl = ConfigManager.getInstance().getConfiguration().customAPI.articleDetailPageUrl.replace("@newsID", mNewsId);
        // High-priority request; the result returns through this fragment's onDownloadSuccess or
        // onDownloadFailure.
        StoryDetailManager.getInstance().downloadNewsDetail(getActivity(), mUrl, Request.Priority.HIGH, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OpenWebViewLinkListener, otherwise this cast throws
        // ClassCastException during attach.
        mOpenWebLink = (OpenWebViewLinkListener) context;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNewsId = String.valueOf(bundle.getLong("newsId"));
        }
        if (bundle.getString("title") != null) {
            mTitle = bundle.getString("title");
        }
        if (!TextUtils.isEmpty(bundle.getString("category_title"))) {
            mCategoryTitle = bundle.getString("category_title");
        }
        // Only a true value is copied, so the field otherwise keeps its default false.
        if (bundle.getBoolean("topicTitle")) {
            mIsTopicViewed = bundle.getBoolean("topicTitle");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting() {
        // JavaScript is needed because setWebViewData and the font code call functions inside the
        // story page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setFocusable(true);
        mWebView.requestFocus();
        mWebView.setFocusableInTouchMode(true);
        // This client reruns setWebViewData on page start, on each resource and on finish, and
        // routes link taps.
        mWebView.setWebViewClient(new ApplicationWebViewClient());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so topic broadcasts sent while the fragment
        // is stopped are not received.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("action_topic_download"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Click action for all button which display on footer
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Each branch checks mStoryItem first, so taps before a successful download do nothing.
        switch (view.getId()) {
            case R.id.imgFontSize:
                if (mStoryItem != null) {
                    openSeekBarPopUpWindow();
                }
                break;

            case R.id.imgFavorite:
                if (mStoryItem != null) {
                    handleFavoriteClick();
                }
                break;

            case R.id.imgComment:
                if (mStoryItem != null) {
                    // Passes the story's short name, identifier and title together with the detail
                    // URL.
                    Utility.commentClick(getActivity(), mStoryItem.newsDetail.shortName, mStoryItem.newsDetail.identifier, mStoryItem.newsDetail.title, mUrl);
                }
                break;

            case R.id.imgShare:
                if (mStoryItem != null) {
                    // Builds a NewsItem with just title, share link, timestamp and the STORY type
                    // for the activity's share handler.
                    NewsItem item = new NewsItem();
                    item.title = mStoryItem.newsDetail.title;
                    item.shareLink = mStoryItem.shareLink;
                    item.timestamp = mStoryItem.newsDetail.timestamp;
                    item.newsType = Constants.ArticleType.STORY;
                    ((BaseActivity) getActivity()).onShareClick(item);
                }
                break;

            default:
                break;
        }
    }

    /**
     * onDownloadSuccess method display detail data to webView
     *
     * @param item
     */
    @Override
    public void onDownloadSuccess(StoryItem item) {
        // The whole body needs a non-null item, since item.newsDetail is read at once. The
        // suggested topic step after the newsDetail block reads mStoryItem, which is still null
        // if no download had a newsDetail yet.
        if (getActivity() != null && (isAdded() && item != null)) {
            if (item.newsDetail != null) {
                // The content area becomes visible only when the response carries a detail.
                mCoordinatorContent.setVisibility(View.VISIBLE);

                // An empty bottom ad id leaves the ad-id listener untouched.
                if (!TextUtils.isEmpty(item.dfp_bottom_ad_id)) {
                    if (mAdIdListener != null) {
                        mAdIdListener.onAdIdChange(item.dfp_bottom_ad_id);
                    }
                }


                // Stored before the ads and WebView load start, so the WebView callbacks fired by
                // the load find the story.
                mStoryItem = item;
                loadBannerAds(item.dfp_addID_first);
                loadSecondBannerAds(item.dfp_addID_second);
                int minimumWidth = Utility.getDeviceWidthPixel(getActivity());
                // The header height is capped at width divided by 1.75; a 1080-pixel-wide screen
                // gives (int) 617.14 = 617.
                int maxHeight = (int) (minimumWidth / 1.75);
                mDetailImgView.setMinimumWidth(minimumWidth);
                mDetailImgView.setMaxHeight(maxHeight);

                // The placeholder shows until Volley's image loader delivers the image.
                mDetailImgView.setDefaultImageResId(R.drawable.place_holder_image);
                mDetailImgView.setImageUrl(item.newsDetail.imageUrl, VolleyHelper.getInstance(getActivity()).getImageLoader());
                mDetailImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                mNewsDetail = Utility.replaceHtmlContent(getActivity(), item.newsDetail.title, item.newsDetail.timestamp, item.newsDetail.summary, item.newsDetail.description);
                // The asset file URL is the base URL, so relative paths inside the HTML resolve
                // against the app's assets folder.
                mWebView.loadDataWithBaseURL("file:///android_asset/storyPage.html", mNewsDetail, "text/html", "utf-8", null);

                // A missing or empty related list skips setAdapter, so isRelatedVisible stays
                // false and the section stays hidden.
                if (item.newsDetail != null && item.newsDetail.relatedNews != null && item.newsDetail.relatedNews.size() > 0) {
                    setAdapter(item.newsDetail.relatedNews);
                }
            }

            // This runs outside the newsDetail check and reads mStoryItem, which stays null if the
            // first download had no newsDetail; the topics are then skipped.
            if (mStoryItem != null && mStoryItem.suggestedTopic != null && mStoryItem.suggestedTopic.size() > 0) {
                addSuggestedTopics(mStoryItem.suggestedTopic);
            }

            // The read-later icon reflects FavoriteHelper's stored state for this detail.
            setFavoriteImage(FavoriteHelper.getInstance().isNewsFavorite(item.newsDetail));

            // Night mode only darkens the native container here; the WebView receives it through
            // setWebViewData.
            if (PreferenceHelper.getInstance(getContext()).isNightModeEnable()) {
                mLinearContainer.setBackgroundColor(getResources().getColor(R.color.night_mode_background));
            }

            // Sent on each successful callback; if no detail has been stored yet, the event lacks
            // title and date.
            cleverTapAnalyticsTraking();
        }
    }

    /**
     * onDownloadFailure method call from story detail manger when get error at the time of getting story data
     */
    @Override
    public void onDownloadFailure() {
        // isAdded skips callbacks that arrive after the fragment has left its activity.
        if (isAdded()) {
            mProgressBar.setVisibility(View.GONE);
            // Without a network the offline alert is shown; with one, the failure is reported as a
            // loading-error toast.
            if (!Network.isAvailable(getActivity())) {
                Utility.showNoNetworkAlertForHome(getActivity());
            } else {
                Utility.showToast(getActivity(), getResources().getString(R.string.loading_error));
            }
        }
    }

    /**
     * setAdapter method call for dipslay releated news on story detail page.
     *
     * @param releatedList
     */
    private void setAdapter(List<NewsDetailItem.ReleatedNews> releatedList) {
        isRelatedVisible = true;
        // A new layout manager and adapter are created on each call, replacing any earlier related
        // list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRelatedNewsList.setLayoutManager(layoutManager);
        mRelatedNewsList.setAdapter(new ReleatedNewsAdapter(getActivity(), releatedList));
        // Posted so the scroll to the top runs after the new list is laid out, keeping the page at
        // the story's start.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * openSeekBarPopUpWindow method used to open seeker bar at click of font size button
     */
    private void openSeekBarPopUpWindow() {
        // A null root inflates the layout without parent layout params; the PopupWindow below
        // gives it an explicit size.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.see_bar_popup, null);
        SeekBar simpleSeekBar = (SeekBar) popupView.findViewById(R.id.fontSeekBar);
        simpleSeekBar.setOnSeekBarChangeListener(this);
        // Restores the saved position; when it differs from 0, setProgress fires onProgressChanged
        // with fromUser false, which rewrites the same font size and progress.
        simpleSeekBar.setProgress(PreferenceManager.getInstance(getActivity()).getSeekBarProgresStatus());
        // Width is the device width minus 70, rounded; height is 60 dp converted to pixels. The
        // final true makes the popup focusable, so back and outside touches dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                Math.round(Utility.getDeviceWidth(getContext()) - 70.0F),
                Utility.convertDpToPixel(60, getActivity()), true);
        // A background drawable is set so that outside touches dismiss the popup on older platform
        // versions too.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        popupWindow.setTouchable(true);
        popupWindow.setContentView(popupView);
        // Anchored below mImgDummy, offset by 15 and 30 pixels.
        popupWindow.showAsDropDown(mImgDummy, 15, 30);
        // Shows the selected icon while the popup is open; the dismiss listener restores the
        // normal one.
        mImgFontSize.setImageResource(R.drawable.icn_text_resize_selected);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImgFontSize.setImageResource(R.drawable.icn_text_resize);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress in bands of ten to a font size: up to 10 gives 12, then 13, 14, 15, 16,
        // 18, 20, 21, 22, and anything above 90 gives 24. Example: 55 falls in the 51–60 band and
        // gives 18. fromUser is ignored, so changes made from code apply a size too.
        if (progress >= 0 && progress <= 10) {
            setNewsPreferenceData(12, progress);
        } else if (progress > 10 && progress <= 20) {
            setNewsPreferenceData(13, progress);
        } else if (progress > 20 && progress <= 30) {
            setNewsPreferenceData(14, progress);
        } else if (progress > 30 && progress <= 40) {
            setNewsPreferenceData(15, progress);
        } else if (progress > 40 && progress <= 50) {
            setNewsPreferenceData(16, progress);
        } else if (progress > 50 && progress <= 60) {
            setNewsPreferenceData(18, progress);
        } else if (progress > 60 && progress <= 70) {
            setNewsPreferenceData(20, progress);
        } else if (progress > 70 && progress <= 80) {
            setNewsPreferenceData(21, progress);
        } else if (progress > 80 && progress <= 90) {
            setNewsPreferenceData(22, progress);
        } else {
            setNewsPreferenceData(24, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * setNewsPreferenceData used to change web view font at time of font change in seekbar.
     *
     * @param fontSize
     * @param progressStatus
     */
    private void setNewsPreferenceData(int fontSize, int progressStatus) {
        // mWebView is null after onDetach; the preferences below are saved either way.
        if (mWebView != null) {
            // KitKat and above change the font through a page function without reloading.
            if (Utility.isAndroidKitKatAndAbove()) {
                // A story with an empty summary gets showSummary(false) again, so the summary
                // block stays hidden.
                if (mStoryItem != null && mStoryItem.newsDetail != null && TextUtils.isEmpty(mStoryItem.newsDetail.summary)) {
                    mWebView.loadUrl("javascript:showSummary(false)");
                }
                mWebView.loadUrl("javascript:changeDescriptionFont(\"" + fontSize + "\")");
            } else {
                // Older versions rebuild and reload the whole HTML; the load callbacks then run
                // setWebViewData, which reads the font size saved below.
                mNewsDetail = Utility.replaceHtmlContent(getActivity(), mStoryItem.newsDetail.title, mStoryItem.newsDetail.timestamp, mStoryItem.newsDetail.summary, mStoryItem.newsDetail.description);
                mWebView.loadDataWithBaseURL("file:///android_asset/storyPage.html", mNewsDetail, "text/html", "utf-8", null);
            }
        }
        // Saved on every change, so the chosen size carries over to later stories and to
        // setWebViewData.
        PreferenceManager.getInstance(getActivity()).setWebViewFontSize(fontSize);
        PreferenceManager.getInstance(getActivity()).setSeekBarProgresStatus(progressStatus);
    }

    /**
     * first load ad on story detail page
     *
     * @param adId
     */
    private void loadBannerAds(String adId) {
        // A new ad view is made on each call, and removeAllViews drops the previous one, so
        // repeated visibility changes do not stack banners.
        mAdView = new PublisherAdView(getActivity());
        mAdView.setAdSizes(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(adId);
        mLinearAdsView.removeAllViews();
        mLinearAdsView.addView(mAdView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        // Both banners share mAdListener, so one banner failing hides both containers and one
        // loading shows both.
        mAdView.setAdListener(mAdListener);
        mAdView.loadAd(adRequest);
    }

    /**
     * second load ad on story detail page
     *
     * @param adId
     */
    private void loadSecondBannerAds(String adId) {
        // Same steps as loadBannerAds, but for the footer container; mAdView now refers to this
        // banner.
        mAdView = new PublisherAdView(getActivity());
        mAdView.setAdSizes(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(adId);
        mLinearAdFotter.removeAllViews();
        mLinearAdFotter.addView(mAdView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.setAdListener(mAdListener);
        mAdView.loadAd(adRequest);
    }

    /**
     * Adlistner coallbak for change visibility of ads when ad fails to load
     */
    private AdListener mAdListener = new AdListener() {
        // The int argument is an error code that goes unused here; mAdView is non-null once either
        // load method has run.
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            if (mAdView != null) {
                mLinearAdsView.setVisibility(View.GONE);
                mLinearAdFotter.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (mAdView != null) {
                mLinearAdsView.setVisibility(View.VISIBLE);
                mLinearAdFotter.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * setFavoriteImage method to set favorite icn image when news is added to read later.
     *
     * @param isFavorited
     */
    private void setFavoriteImage(boolean isFavorited) {
        if (isFavorited) {
            mImgFavorite.setImageResource(R.drawable.icn_read_later_selected);
        } else {
            mImgFavorite.setImageResource(R.drawable.icn_read_later);
        }
    }

    /**
     * Add news to read later and remove news from read later
     */
    public void handleFavoriteClick() {
        // Toggles on the stored state rather than on the icon, then sets the icon and toast to
        // match.
        if (FavoriteHelper.getInstance().isNewsFavorite(mStoryItem.newsDetail)) {
            FavoriteHelper.getInstance().unFavoriteArticle(mStoryItem.newsDetail, getActivity());
            mImgFavorite.setImageResource(R.drawable.icn_read_later);
            Utility.showToastLongTime(getActivity(), getResources().getString(R.string.remove_read_later));
        } else {
            FavoriteHelper.getInstance().addNewsToFavorite(mStoryItem.newsDetail, getActivity());
            mImgFavorite.setImageResource(R.drawable.icn_read_later_selected);
            Utility.showToastLongTime(getActivity(), getResources().getString(R.string.added_read_later));
        }
    }

    @Override
    public void onDetach() {
        // Cleared first, so shouldOverrideUrlLoading forwards no link taps during teardown.
        mOpenWebLink = null;
        clearWebView();
        // The story's request, tagged with its URL, is cancelled on detach, so a late detail
        // response does not reach a detached fragment. clearWebView nulls mWebView, and later font
        // and JavaScript calls check for that.
        VolleyHelper.getInstance(getActivity()).cancelRequest(mUrl);
        StoryDetailManager.getInstance().cleanUp();
        super.onDetach();
    }

    /**
     * clearWebView call for clear cache web data
     */
    public void clearWebView() {
        // Loading about:blank and reloading replaces the story page before the cache is cleared,
        // and clearCache(true) also removes disk files. Nulling the field makes later font,
        // visibility and JavaScript calls skip the WebView.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.reload();
            mWebView.clearCache(true);
            mWebView = null;
        }
    }

    /**
     * addSuggestedTopics method responsible to show suggested view depending on condition
     *
     * @param suggestedTopicList
     */
    private void addSuggestedTopics(List<SuggestedTopic> suggestedTopicList) {
        // Flags are reset first, so a topic no longer stored loses an earlier true.
        for (int i = 0; i < suggestedTopicList.size(); i++) {
            suggestedTopicList.get(i).isUserFollowingTopic = false;
        }

        // The topics stored locally as followed.
        List<SuggestedTopic> addedSuggestedList = FavoriteHelper.getInstance().getSuggetedTopicList();
        Utility.Log("data base item list", "" + addedSuggestedList.size());
        if (addedSuggestedList != null && addedSuggestedList.size() > 0) {
            for (int i = 0; i < suggestedTopicList.size(); i++) {
                for (int j = 0; j < addedSuggestedList.size(); j++) {
                    // Matching is by topicID equality; a duplicate id in the stored list only sets
                    // true again.
                    if (addedSuggestedList.get(j).topicID.equals(suggestedTopicList.get(i).topicID)) {
                        suggestedTopicList.get(i).isUserFollowingTopic = true;
                        Utility.Log("comman item", "" + suggestedTopicList.get(i).topicID);
                    }
                }
            }
        }

        // Boolean.compare puts false before true, so topics not yet followed come first, and the
        // stable sort keeps feed order inside each group. Example: A(followed), B, C(followed), D
        // becomes B, D, A, C.
        Collections.sort(suggestedTopicList, new Comparator<SuggestedTopic>() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public int compare(SuggestedTopic suggestedTopic, SuggestedTopic t1) {
                return Boolean.compare(suggestedTopic.isUserFollowingTopic, t1.isUserFollowingTopic);
            }
        });

        mSuggestedTopicList = new ArrayList<>();
        // Only the first three are drawn: up to three unfollowed topics, padded with followed ones
        // when fewer remain. subList is a view backed by the story's own list.
        if (suggestedTopicList.size() > 3) {
            mSuggestedTopicList = suggestedTopicList.subList(0, 3);
        } else {
            mSuggestedTopicList = suggestedTopicList;
        }

        if (getActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < mSuggestedTopicList.size(); i++) {
                View addView = inflater.inflate(R.layout.suggested_topics, null);
                final LinearLayout linearView = (LinearLayout) addView.findViewById(R.id.linear_item_view);
                TextView textTopic = (TextView) addView.findViewById(R.id.txt_topic_name);
                final Button buttonFollow = (Button) addView.findViewById(R.id.txt_following);
                textTopic.setText(mSuggestedTopicList.get(i).title);
                if (PreferenceHelper.getInstance(getContext()).isNightModeEnable()) {
                    textTopic.setTextColor(getResources().getColor(R.color.white));
                    buttonFollow.setTextColor(getResources().getColor(R.color.white));
                } else {
                    buttonFollow.setTextColor(getResources().getColor(R.color.black));
                }

                if (mSuggestedTopicList.get(i).isUserFollowingTopic) {
                    buttonFollow.setText(getResources().getString(R.string.topic_following));
                    buttonFollow.setBackgroundColor(getResources().getColor(R.color.follow_topic_backgroud));
                    buttonFollow.setTextColor(getResources().getColor(R.color.white));
                } else {
                    buttonFollow.setText(getResources().getString(R.string.topic_follow));
                    if (PreferenceHelper.getInstance(getContext()).isNightModeEnable()){
                        buttonFollow.setBackground(getResources().getDrawable(R.drawable.night_mode_follow));
                    }else {
                        buttonFollow.setBackground(getResources().getDrawable(R.drawable.follow_drawable));
                    }

                }


                // The row's tag is its index into mSuggestedTopicList, read back when Follow is
                // pressed.
                linearView.setTag(i);
                buttonFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Offline shows the network alert, and a missing access token opens login
                        // with a sign-in title; only an online, signed-in user reaches
                        // followTopic.
                        if (!Utility.isInternetOn(getContext())) {
                            Utility.showNoNetworkAlert(getActivity());
                        } else {
                            if (!TextUtils.isEmpty(PreferenceHelper.getInstance(getContext()).getLoginUserAccessToken())) {
                                followTopic(mSuggestedTopicList.get((Integer) linearView.getTag()), linearView);
                            } else {
                                startActivity(new Intent(getContext(), LoginActivity.class).putExtra("title", getString(R.string.sign_in_to_follow_topic)));
                            }
                        }
                    }
                });
                // Rows are appended, so every caller clears mLinearSuggestedTopics before
                // rebuilding.
                mLinearSuggestedTopics.addView(addView);
            }
        }
    }

    private void followTopic(final SuggestedTopic topic, final View addView) {
        String title = topic.title;
        String status = "";
        // Sends the opposite of the current flag: a followed topic sends NO, an unfollowed one
        // YES.
        status = topic.isUserFollowingTopic ? "NO" : "YES";
        String url = ConfigManager.getInstance().getConfiguration().customAPI.subscription;
        TopicOverviewManager.getInstance().followTopic(getActivity(), topic.topicID, title, status, url, new Response.Listener<FollowTopic>() {
            @Override
            public void onResponse(FollowTopic response) {
                // isAdded drops responses that arrive after the fragment has left.
                if (isAdded() && response != null) {
                    Utility.showToastLongTime(getContext(), response.message);

                    // Branches on local storage: a stored topic is removed and the rows rebuilt at
                    // once; otherwise the row slides out first.
                    if (FavoriteHelper.getInstance().isSuggestedTopicFavorite(topic)) {
                        FavoriteHelper.getInstance().removeSuggestdTopic(topic, true);
                        mLinearSuggestedTopics.removeAllViews();
                        addSuggestedTopics(mStoryItem.suggestedTopic);
                        TopicOverviewManager.getInstance().sendTopicAnalyticsData(getActivity(), false,topic.title);
                    } else {
                        // The animation starts before the topic is stored, but addSuggetedTopic
                        // runs right after it on this thread. When onAnimationEnd rebuilds the
                        // rows, the topic is already marked followed and sorts behind the
                        // unfollowed ones.
                        slideOutAnimation(addView);
                        FavoriteHelper.getInstance().addSuggetedTopic(topic, getContext());
                        TopicOverviewManager.getInstance().sendTopicAnalyticsData(getActivity(), true,topic.title);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded()) {
                    // Only a 401 is handled: the saved token is cleared and a dialog offers login.
                    // Other errors show nothing.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                        Utility.clearLoginUserAccessToken(getContext());
                        Utility.displayAlertDialogWithTwoBtn(getContext(), getString(R.string.app_name), getString(R.string.login_expired_follow), android.R.string.ok, android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                startActivity(new Intent(getContext(), LoginActivity.class).putExtra("title", getString(R.string.sign_in_to_follow_topic)));

                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }, false);
                    }
                }
            }
        });
    }

    private void slideOutAnimation(View addView) {
        if (isAdded()) {
            // The listener is attached right after startAnimation, before the first animation
            // frame runs, so onAnimationEnd still fires.
            Animation animSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_anim);
            addView.startAnimation(animSlideOut);
            animSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Rebuilt from the story's full topic list, so follow flags and ordering are
                    // recomputed.
                    mLinearSuggestedTopics.removeAllViews();
                    addSuggestedTopics(mStoryItem.suggestedTopic);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    /**
     * Called from onPageFinished, so these sections appear only once the HTML has loaded. The
     * footer always shows, the related list only if setAdapter ran, and topics only if the story
     * has any.
     */
    private void setViewVisibility() {
        if (isRelatedVisible) {
            mTxtRelateHeader.setVisibility(View.VISIBLE);
            mRelatedNewsList.setVisibility(View.VISIBLE);
        }
        mLinearFotter.setVisibility(View.VISIBLE);

        if (mStoryItem != null && mStoryItem.suggestedTopic != null && mStoryItem.suggestedTopic.size() > 0) {
            mSuggestedTopicHeader.setVisibility(View.VISIBLE);
            mLinearSuggestedTopics.setVisibility(View.VISIBLE);
            mSuggestedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Interface to notify when link clicked in web view
     */
    public interface OpenWebViewLinkListener {
        void clickWebViewLink(String url);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can be called before attach, while getActivity is null; then only the super call runs.
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            // Reapplies the saved font size, which may have been changed while another story was
            // showing.
            if (mWebView != null && isVisibleToUser) {
                mWebView.loadUrl("javascript:changeDescriptionFont(\"" + PreferenceManager.getInstance(getContext()).getWebViewFontSize() + "\")");
            }

            // Each time the page becomes visible after a download, the bottom ad id is reported
            // again and both banners are recreated and requested anew.
            if (isVisibleToUser && mStoryItem != null) {
                mAdIdListener.onAdIdChange(mStoryItem.dfp_bottom_ad_id);
                loadBannerAds(mStoryItem.dfp_addID_first);
                loadSecondBannerAds(mStoryItem.dfp_addID_second);
            }

            if (isVisibleToUser && getActivity() != null) {
                // Locks the activity to portrait whenever this page becomes visible.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWebViewData() {
        // The same three steps run per version: evaluateJavascript on KitKat and above,
        // javascript: URLs before that. Each step rechecks mWebView because onDetach can null it.
        if (Utility.isAndroidKitKatAndAbove()) {
            if (mWebView != null && mStoryItem != null &&
                    mStoryItem.newsDetail != null && TextUtils.isEmpty(mStoryItem.newsDetail.summary)) {
                mWebView.evaluateJavascript("javascript:showSummary(false)", null);
            }
            if (mWebView != null) {
                mWebView.evaluateJavascript("javascript:changeDescriptionFont(\"" + PreferenceManager.getInstance(getContext()).getWebViewFontSize() + "\")", null);
            }
            if (mWebView != null && PreferenceHelper.getInstance(getActivity()).isNightModeEnable()) {
                // Night mode is only sent when enabled, so the value passed is always the string
                // "true".
                mWebView.evaluateJavascript("javascript:enableNightMode(\"" + PreferenceHelper.getInstance(getActivity()).isNightModeEnable() + "\")", null);
            }

        } else {
            if (mWebView != null && mStoryItem != null && mStoryItem.newsDetail != null && TextUtils.isEmpty(mStoryItem.newsDetail.summary)) {
                mWebView.loadUrl("javascript:showSummary(false)");
            }

            if (mWebView != null) {
                mWebView.loadUrl("javascript:changeDescriptionFont(\"" + PreferenceManager.getInstance(getContext()).getWebViewFontSize() + "\")");
            }

            if (mWebView != null && PreferenceHelper.getInstance(getActivity()).isNightModeEnable()) {
                mWebView.loadUrl("javascript:enableNightMode(\"" + PreferenceHelper.getInstance(getActivity()).isNightModeEnable() + "\")");
            }


        }
    }

    /**
     * Class as custom web view client use to load data in story details web page.
     */
    public class ApplicationWebViewClient extends WebViewClient {

        /**
         * Runs for every resource the page loads, so the settings are pushed repeatedly while the
         * page is still being built.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            setWebViewData();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setWebViewData();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The progress bar hides only on finish; a failed download hides it in
            // onDownloadFailure instead.
            mProgressBar.setVisibility(View.GONE);
            setWebViewData();
            setViewVisibility();
        }

        /**
         * Handles every non-empty url in the app; returns false for an empty url.
         *
         * @param view
         * @param url
         * @return
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOverridde = false;
            // An empty url returns false and leaves loading to the WebView.
            if (!TextUtils.isEmpty(url)) {
                // These two prefixes open an external activity through ACTION_VIEW; every other
                // url goes to the host listener. In both cases the WebView itself does not
                // navigate.
                if (url.startsWith("market://details") || url.startsWith("http://googleads.g.doubleclick.net")) {
                    if (getActivity() != null) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } else {
                    if (mOpenWebLink != null) {
                        mOpenWebLink.clickWebViewLink(url);
                    }
                }
                isOverridde = true;
            }
            return isOverridde;
        }

    }


    /**
     * Rebuilds the topic rows when the topic download broadcast arrives, so follow states stored
     * since the last build show here.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (mStoryItem != null && mStoryItem.suggestedTopic != null && mStoryItem.suggestedTopic.size() > 0) {
                mLinearSuggestedTopics.removeAllViews();
                addSuggestedTopics(mStoryItem.suggestedTopic);
            }
        }
    };

    /**
     * cleverTapAnalyticsTraking method sends article view information to CleverTap after the story data is downloaded.
     */
    private void cleverTapAnalyticsTraking() {
        // Builds the attribute map for the article-viewed analytics event.
        HashMap<String,Object> map = new HashMap<>();
        if(mStoryItem != null && mStoryItem.newsDetail != null){
            map.put("title",mStoryItem.newsDetail.title);
            map.put("date",Utility.getFormattedDate(mStoryItem.newsDetail.timestamp));
        }
        // newsID is always present; title and date are added only when a detail is stored.
        map.put("newsID",mNewsId);
        map.put("section",PreferenceHelper.getInstance(getContext()).getCategoryTitle());
        // subSection is added only when the stored subcategory title is non-empty.
        if(!TextUtils.isEmpty(PreferenceHelper.getInstance(getContext()).getSubCategoryTitle())){
            map.put("subSection",PreferenceHelper.getInstance(getContext()).getSubCategoryTitle());
        }
        if(mIsTopicViewed){
            map.put("topicViewed",PreferenceHelper.getInstance(getContext()).getViewedTopic());
        }
        CleverTapAnalyticsHelper.trackEvent(getActivity(),"ArticleViewed",map);
    }

}
