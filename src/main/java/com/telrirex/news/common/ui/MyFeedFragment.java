/*
 * Shows a logged-in user's paged news feed, or the social login buttons when no access token is
 * stored. onActivityCreated builds the list, and when a token exists and the "url" argument
 * contains "@page", downloadNewsList fills the shared mNewsList page by page. mPageNumber,
 * mLoading and mTotalItemCount steer that paging from the scroll listener and from
 * pull-to-refresh. A Facebook or Google Plus login ends in an "action_login_success" local
 * broadcast, heard only between onStart and onStop, which sends the token to the server and
 * rebuilds the list. A 401 reply clears the token and shows the login buttons again.
 */
package com.telrirex.news.common.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.telrirex.news.R;
import com.telrirex.news.common.AppsFlyerSdkTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.FacebookHelper;
import com.telrirex.news.common.GooglePlusManager;
import com.telrirex.news.common.LoginManager;
import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.UrlUtils;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.home.ui.adapter.HomeAdapter;
import com.telrirex.news.stories.NewsConnectionManager;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.ui.adapter.NewsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs arguments holding "url" and, optionally, "title", and a host activity that implements
 * FacebookHelper.FacebookListener.
 */
public class MyFeedFragment extends BaseFragment implements
        View.OnClickListener, Constants.BundleKeys, SwipeRefreshLayout.OnRefreshListener {
    private LinearLayoutManager mLayoutManager;
    private FacebookHelper.FacebookListener mListener;
    private GooglePlusManager mGooglePlusManager;
    private CallbackManager mCallBackManager;
    private LinearLayout mLinearSocialContainer;
    private RelativeLayout mRelativeList;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private TextView mEmptyView;
    /**
     * True while a page request is in flight; canLoadMore refuses to start another request until
     * the response or error handler sets it back to false.
     */
    protected boolean mLoading = false;
    /**
     * Total item count reported by the server; paging stops once mNewsList holds this many items.
     */
    protected int mTotalItemCount;
    protected int mPageNumber;
    /**
     * The one list shared with NewsListAdapter and handed to item clicks; it is cleared and filled
     * in place, so the adapter sees each change after notifyDataSetChanged.
     */
    private List<NewsItem> mNewsList = new ArrayList<>();

    /**
     * The broadcast must carry extras with a "login_type" boolean, which sendTokenToServer reads
     * as true for a Facebook login and false for Google Plus.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendTokenToServer(intent.getExtras().getBoolean("login_type"));
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_feed, container, false);
        initView(view);
        return view;
    }

    /**
     * Finds the views in fragment_my_feed, gives the list a vertical layout manager, and sends
     * refresh gestures and both login buttons to this fragment.
     */
    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mLinearSocialContainer = (LinearLayout) view.findViewById(R.id.linear_social_login);
        mRelativeList = (RelativeLayout) view.findViewById(R.id.relative_list);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.blue,
                R.color.green, R.color.orange);
        mRecyclerView.setFocusable(false);
        view.findViewById(R.id.linear_facebook_login).setOnClickListener(this);
        view.findViewById(R.id.linear_google_plus).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGooglePlusManager = GooglePlusManager.getInstance();
        mCallBackManager = CallbackManager.Factory.create();
        // getArguments() must not be null here; the title is optional and the action bar keeps its
        // title when it is empty.
        if (!TextUtils.isEmpty(getArguments().getString("title"))) {
            mActionBarListener.setActionBarTitle(getArguments().getString("title"));
        }
        initilizeRecycleList();
    }


    /**
     * Runs again after a successful login; the list then starts again from its first page, with
     * one scroll listener.
     */
    private void initilizeRecycleList() {
        mNewsList.clear();
        mPageNumber = 0;
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.setAdapter(new NewsListAdapter(mNewsList, this));
        // With no stored access token, or a URL without "@page", no scroll listener is added and
        // nothing is downloaded, so the views keep the visibility they were inflated with.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(getContext()).getLoginUserAccessToken()) && getArguments().getString("url").contains("@page")) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // canLoadMore also enables or disables pull-to-refresh, so it has to run on
                    // every scroll state change.
                    if (canLoadMore(mNewsList.size(), mTotalItemCount)) {
                        // mPageNumber starts at 0; it is incremented before the request so the URL
                        // asks for the next page, for example page 0 to page 1 after 20 of 45
                        // items. A failed request takes it back.
                        mPageNumber++;
                        downloadNewsList();
                    }
                }
            });
            mLinearSocialContainer.setVisibility(View.GONE);
            mRelativeList.setVisibility(View.VISIBLE);
            downloadNewsList();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FacebookHelper.FacebookListener, or this cast throws
        // ClassCastException.
        mListener = (FacebookHelper.FacebookListener) context;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_facebook_login:
                if (Utility.isInternetOn(getContext())) {
                    FacebookHelper.getInstance(getActivity()).logIn(mListener, getActivity());
                } else {
                    Utility.showNoNetworkAlert(getContext());
                }
                break;
            case R.id.linear_google_plus:
                if (Utility.isInternetOn(getContext())) {
                    // getContext() must be an Activity here for the Google Plus setup cast.
                    mGooglePlusManager.initialiseGpVariables((Activity) getContext());
                    mGooglePlusManager.login();
                } else {
                    Utility.showNoNetworkAlert(getContext());
                }
                break;
            default:
                // Any other clicked view is a list item and must carry an Integer tag with its
                // position; the whole feed is wrapped in a News object so the listener gets every
                // item plus the tapped index.
                int position = (Integer) v.getTag();
                News news = new News();
                news.news = mNewsList;
                mItemClickListener.onNewsItemClick(news, position);
        }
    }

    private void downloadNewsList() {
        mLinearSocialContainer.setVisibility(View.GONE);
        mRelativeList.setVisibility(View.VISIBLE);
        mLoading = true;
        // During a refresh the URL asks for page 0, whatever mPageNumber holds; otherwise it asks
        // for the current mPageNumber.
        String url = UrlUtils.getNewsFinalUrl(getArguments().getString("url"), mSwipeRefreshLayout.isRefreshing() ? 0 : mPageNumber);
        Utility.Log("myfeed url", url);
        // Tags the request with this fragment's string form.
        mRequestTag = toString();
        NewsConnectionManager.downloadMyFeedList(getActivity(), url, new Response.Listener<News>() {
            @Override
            public void onResponse(News response) {
                // A reply that arrives after the fragment has lost its activity, or a null reply,
                // changes nothing on screen.
                if (getActivity() != null && response != null) {
                    hideProgressBar();
                    mLoading = false;
                    // The ad slot is shown or hidden only when mPageNumber is 0, so later pages
                    // keep the ad id of the first page.
                    if (mPageNumber == 0) {
                        if (!TextUtils.isEmpty(response.dfpAdId)) {
                            mAdIdListener.setAdVisibility(View.VISIBLE);
                            mAdIdListener.onAdIdChange(response.dfpAdId);
                        } else {
                            mAdIdListener.setAdVisibility(View.GONE);
                        }
                    }
                    // A pull-to-refresh replaces the list with the first page; without this clear
                    // the refreshed page would be appended after the old items.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mNewsList.clear();
                        mPageNumber = 0;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    mTotalItemCount = response.totalCount;
                    // Ad items are marked before they join the list, so they already carry
                    // NATIVE_AD_VIEW when the adapter redraws.
                    checkForAdItem(response.news);
                    mNewsList.addAll(response.news);
                    ((NewsListAdapter) mRecyclerView.getAdapter()).setTotalItemCount(mTotalItemCount);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    // An empty result on the first load, or after a refresh, asks the user to
                    // follow topics; a result with items hides that request again.
                    if (mNewsList.size() == 0) {
                        showEmptyView(getString(R.string.follow_topic_for_my_feed));
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    // If nothing has loaded yet, the error still leaves the follow-topics message
                    // instead of a blank list.
                    if (mNewsList.size() == 0) {
                        showEmptyView(getString(R.string.follow_topic_for_my_feed));
                    }
                    hideProgressBar();
                    mLoading = false;
                    // A failed next page is asked for again on the next scroll.
                    if (!mSwipeRefreshLayout.isRefreshing() && mPageNumber > 0) {
                        mPageNumber--;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    // When offline, mIsDataDownloading is cleared and the alert is shown only if
                    // this page is visible to the user.
                    if (!Network.isAvailable(getActivity())) {
                        mIsDataDownloading = false;
                        if (getUserVisibleHint()) {
                            Utility.showNoNetworkAlert(getActivity());
                        }
                    } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        // A 401 reply means the stored token was refused; clearing it and showing
                        // the login buttons makes the user sign in again, and that login rebuilds
                        // the list. Other failures leave the screen as it is.
                        Utility.clearLoginUserAccessToken(getContext());
                        mLinearSocialContainer.setVisibility(View.VISIBLE);
                        mRelativeList.setVisibility(View.GONE);
                    }
                }
            }
        }, mRequestTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Facebook CallbackManager created in onActivityCreated.
        mCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so a login success is handled only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("action_login_success"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onRefresh() {
        // Setting refreshing before the download is what makes it ask for the first page and
        // onResponse clear the old list.
        mSwipeRefreshLayout.setRefreshing(true);
        downloadNewsList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the fragment is attached, so the activity is checked first;
        // the alert is shown only when the page becomes visible while offline and no download is
        // marked as running.
        if (getActivity() != null && isVisibleToUser && !Network.isAvailable(getActivity()) && !mIsDataDownloading) {
            Utility.showNoNetworkAlert(getActivity());
        }
    }

    protected void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    protected void showEmptyView(String emptyText) {
        mEmptyView.setText(emptyText);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Gives every item with a non-empty adID the NATIVE_AD_VIEW type; other items keep their view
     * type.
     */
    private void checkForAdItem(List<NewsItem> newsList) {
        for (NewsItem item : newsList) {
            if (!TextUtils.isEmpty(item.adID)) {
                item.viewType = HomeAdapter.NewsViewType.NATIVE_AD_VIEW;
            }
        }
    }

    /**
     * Allows a next page only when online, fewer items are held than the server total, the last
     * row is on screen, and no request is running. For example, with 20 of 45 items, the first
     * visible position at 5 and 15 attached children out of 20 rows, 5 + 15 == 20, so it returns
     * true.
     */
    protected boolean canLoadMore(int availableItems, int totalItemCount) {
        handleSwipeToRefresh();
        boolean canLoadMore = false;
        if (Network.isAvailable(getActivity())) {
            boolean loadMore = availableItems < totalItemCount;
            boolean footerVisible = mLayoutManager.findFirstVisibleItemPosition() + mRecyclerView.getChildCount() == mLayoutManager.getItemCount();
            canLoadMore = (loadMore && footerVisible && !mLoading);
        }
        return canLoadMore;
    }

    /**
     * Pull-to-refresh is enabled only when row 0 is first and its top sits exactly at 0; scrolling
     * by even one pixel, or an empty list, disables it.
     */
    private void handleSwipeToRefresh() {
        boolean enable = false;
        if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
            boolean firstItemVisible = mLayoutManager.findFirstVisibleItemPosition() == 0;
            boolean topOfFirstItemVisible = mRecyclerView.getChildAt(0).getTop() == 0;
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        mSwipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Posts the social login to the configured login URL. On success it stores the token, email
     * and image, shows a toast, and logs a "login" event to AppsFlyer and a "Login" event to
     * CleverTap with the channel and email. It then rebuilds the list, which now passes the token
     * check and downloads page 0, and asks the listener to fetch the user's topics. A failure only
     * shows a toast.
     */
    private void sendTokenToServer(boolean isFbLogin) {
        String loginUrl = ConfigManager.getInstance().getConfiguration().customAPI.login;
        LoginManager.login(getContext(), isFbLogin, loginUrl, new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult response) {
                // isAdded guards against a reply that arrives after the fragment has left its
                // activity.
                if (isAdded()) {
                    if (response != null) {
                        Utility.Log(" login response", response.email + " " + response.imageUrl);
                        PreferenceHelper.getInstance(getContext()).saveLoginUserInfo(response.accessToken, response.email, response.imageUrl);
                        Utility.showToast(getContext(), getResources().getString(R.string.login_sucessful));
                        // The channel stays "googlePlus" unless isFbLogin is true.
                        String channel = "googlePlus";
                        if (isFbLogin) {
                            channel = "facebook";
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("channel", channel);
                        map.put("emailId", response.email);
                        AppsFlyerSdkTrackingHelper.trackEvent(getContext(), "login", map);
                        HashMap<String, String> actionPropertiesMap = new HashMap<String, String>();
                        actionPropertiesMap.put("channel", channel);
                        actionPropertiesMap.put("emailId", response.email);
                        CleverTapAnalyticsHelper.trackEvent(getActivity(), "Login", actionPropertiesMap);
                        initilizeRecycleList();
                        if (mItemClickListener != null) {
                            mItemClickListener.downloadLoginUserTopics();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Utility.showToast(getContext(), getString(R.string.sign_in_failed));
                }
            }
        });
    }
}
