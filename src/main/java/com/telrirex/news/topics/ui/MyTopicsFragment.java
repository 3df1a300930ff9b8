/*
 * Shows the logged-in user's followed topics in a list, or Facebook and Google+ login buttons when
 * there is no session. On each resume, a stored access token starts a download through
 * TopicsManager that refills mTopicItem, the list the adapter reads. A local
 * "action_login_success" broadcast, received only between onStart and onStop, starts
 * sendTokenToServer, which posts the login, saves the returned user info and reloads the topics. A
 * 401 on the topic download clears the token and brings the login buttons back.
 */
package com.telrirex.news.topics.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.AppsFlyerSdkTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.FacebookHelper;
import com.telrirex.news.common.GooglePlusManager;
import com.telrirex.news.common.LoginManager;
import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.topics.dto.TopicItem;
import com.telrirex.news.topics.manager.TopicsManager;
import com.telrirex.news.topics.ui.adapter.TopicsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logged in user's own topic list fragment. Shows social login options when the user is not logged in.
 */
public class MyTopicsFragment extends BaseFragment implements View.OnClickListener, Constants.BundleKeys {

    private ListView mTopicList;
    private TopicsAdapter mTopicsAdapter;
    private String mUrl;
    private ProgressBar mProgressBar;
    private RelativeLayout mRelativeList;
    private TextView mEmptyView;
    /**
     * Starts true and is set false only when a download fails with no network; after that,
     * setUserVisibleHint shows the no-network alert each time the tab becomes visible offline.
     */
    private boolean mIsDataDownloading = true;
    private GooglePlusManager mGooglePlusManager;
    private LinearLayout mLinearSocialContainer;
    /**
     * Set from the host in onAttach; it stays null if the host does not implement
     * FacebookListener, and it is passed as is to FacebookHelper.logIn.
     */
    private FacebookHelper.FacebookListener mListener;
    /**
     * Shared with the adapter built in onActivityCreated. Downloads change this list in place and
     * then call notifyDataSetChanged, so it must not be replaced by a new list.
     */
    private List<TopicItem.Topics> mTopicItem = new ArrayList<>();

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // login_type true means a Facebook login and false a Google+ login, matching the
            // parameter of sendTokenToServer.
            boolean loginType = intent.getExtras().getBoolean("login_type");
            sendTokenToServer(loginType);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_my_topic,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a FacebookListener only logs the cast error, so the fragment still
        // attaches.
        try {
            mListener = (FacebookHelper.FacebookListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTopicList = (ListView) view.findViewById(R.id.listTopic);
        mLinearSocialContainer = (LinearLayout) view.findViewById(R.id.linear_social_login);
        mRelativeList = (RelativeLayout) view.findViewById(R.id.relative_list);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);

        view.findViewById(R.id.linear_facebook_login).setOnClickListener(this);
        view.findViewById(R.id.linear_google_plus).setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mGooglePlusManager = GooglePlusManager.getInstance();
        // The "url" argument is the endpoint later handed to downloadUserTopicList.
        mUrl = getArguments().getString("url");

        mTopicsAdapter = new TopicsAdapter(mTopicItem);
        mTopicList.setAdapter(mTopicsAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a non-empty stored token starts a download. Because this runs on every resume,
        // coming back to the fragment refreshes the list.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(getContext()).getLoginUserAccessToken())) {
            downloadUserTopics();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_facebook_login:
                // Both logins check the connection first and show the no-network alert instead of
                // starting the login.
                if (Utility.isInternetOn(getContext())) {
                    FacebookHelper.getInstance(getActivity()).logIn(mListener, getActivity());
                } else {
                    Utility.showNoNetworkAlert(getContext());
                }
                break;
            case R.id.linear_google_plus:
                if (Utility.isInternetOn(getContext())) {
                    // The Google+ manager is set up with the host right before each login, which
                    // requires getContext() to be an Activity for the cast.
                    mGooglePlusManager.initialiseGpVariables((Activity) getContext());
                    mGooglePlusManager.login();
                } else {
                    Utility.showNoNetworkAlert(getContext());
                }
                break;
        }
    }

    /**
     * Download login user selected topic.
     */
    private void downloadUserTopics() {
        // Switches to the list with a spinner before the request, so the login buttons stay hidden
        // while it runs.
        mProgressBar.setVisibility(View.VISIBLE);
        mLinearSocialContainer.setVisibility(View.GONE);
        mRelativeList.setVisibility(View.VISIBLE);
        TopicsManager.getInstance().downloadUserTopicList(getContext(), mUrl, new TopicsManager.TopicsListener() {
            @Override
            public void onDownloadSuccess(TopicItem topicItem) {
                // Callbacks can arrive after the fragment is detached; in that case nothing
                // touches views or resources.
                if(!isAdded()||topicItem==null){
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mTopicItem.clear();
                // A null or empty topic list shows the empty view instead; in both branches the
                // adapter is notified after mTopicItem is cleared or refilled.
                if (topicItem.topic!=null&&topicItem.topic.size()>0) {
                    mTopicItem.addAll(topicItem.topic);
                    mEmptyView.setVisibility(View.GONE);
                    mTopicsAdapter.notifyDataSetChanged();
                }else{
                    mTopicItem.clear();
                    mTopicsAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDownloadFailure(VolleyError error) {
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    // Without a network, the alert shows only if this tab is visible, and
                    // mIsDataDownloading lets setUserVisibleHint show it later. With a network, a
                    // 401 status means the token was rejected, so it is cleared and the login
                    // buttons return. Any other error, including a null body with no error, only
                    // hides the spinner.
                    if (!Network.isAvailable(getActivity())) {
                        mIsDataDownloading = false;
                        if (getUserVisibleHint()) {
                            Utility.showNoNetworkAlert(getActivity());
                        }
                    } else if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        Utility.clearLoginUserAccessToken(getContext());
                        mLinearSocialContainer.setVisibility(View.VISIBLE);
                        mRelativeList.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, so a login broadcast sent while it is
        // stopped never reaches this fragment; onStop undoes the registration.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mMessageReceiver, new IntentFilter("action_login_success"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Save user authentication details to use it with Zee News App
     *
     * @param isFbLogin True if user used facebook for login ,false if google plus used for login
     */
    private void sendTokenToServer(final boolean isFbLogin) {
        // The login endpoint is read from the app configuration held by ConfigManager.
        String loginUrl = ConfigManager.getInstance().getConfiguration().customAPI.login;

        LoginManager.login(getContext(), isFbLogin, loginUrl, new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult response) {
                // A null response or a detached fragment drops the result; a failure is told by
                // the error listener below.
                if (response == null || !isAdded()) {
                    return;
                }

                Utility.Log(" login response", response.email + " " + response.imageUrl);
                // Saving the token here lets the downloadUserTopics call below, and later onResume
                // calls, send it in their headers.
                PreferenceHelper.getInstance(getContext()).saveLoginUserInfo(response.accessToken, response.email, response.imageUrl);
                Utility.showToast(getContext(), getResources().getString(R.string.login_sucessful));

                mLinearSocialContainer.setVisibility(View.GONE);
                mRelativeList.setVisibility(View.VISIBLE);
                String channel;
                // Example: a Facebook login sends channel "facebook" with the user's email to
                // AppsFlyer under event "login" and to CleverTap under event "Login".
                if (isFbLogin) {
                    channel = "facebook";
                } else {
                    channel = "googlePlus";
                }
                Map<String, String> eventValue = new HashMap<>();
                eventValue.put("emailId", response.email);
                eventValue.put("channel", channel);
                AppsFlyerSdkTrackingHelper.trackEvent(getContext(), "login", eventValue);

                HashMap<String, String> actionPropertiesMap = new HashMap<>();
                actionPropertiesMap.put("channel", channel);
                actionPropertiesMap.put("emailId", response.email);
                CleverTapAnalyticsHelper.trackEvent(getActivity(), "Login", actionPropertiesMap);
                // Reloads this list with the new token, then tells mItemClickListener to reload
                // the logged-in user's topics as well.
                downloadUserTopics();
                mItemClickListener.downloadLoginUserTopics();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed login only shows a toast; the login buttons stay visible.
                if (isAdded()) {
                    Utility.showToast(getContext(), getString(R.string.sign_in_failed));
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shows the alert when the tab becomes visible after a download has already failed
        // offline; while mIsDataDownloading is still true, the download callback handles the alert
        // itself.
        if (getActivity() != null && isVisibleToUser && !Network.isAvailable(getActivity()) && !mIsDataDownloading) {
            Utility.showNoNetworkAlert(getActivity());
        }
    }
}
