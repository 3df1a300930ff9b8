/*
 * Fragment that downloads a topic list from the URL passed in the "url" argument once its activity
 * exists, and shows it in a ListView or as an empty message. TopicsManager reports back through
 * onDownloadSuccess or onDownloadFailure. mIsDataDownloading decides whether becoming visible
 * while offline should show the no-network alert.
 */
package com.telrirex.news.common.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.topics.dto.TopicItem;
import com.telrirex.news.topics.manager.TopicsManager;
import com.telrirex.news.topics.ui.adapter.TopicsAdapter;

/**
 * This class represents topics fragment
 */
public class TopicsFragment extends Fragment implements Constants.BundleKeys,TopicsManager.TopicsListener{

    private ListView mTopicList;
    private ProgressBar mProgressBar;
    private TextView mTxtEmptyView;
    /**
     * Starts true, and only a failed download sets it false, so the alert on becoming visible
     * appears only after a failure. When the first attempt is skipped offline, it stays true and
     * the alert is not repeated.
     */
    private boolean mIsDataDownloading = true;

    /**
     * To create the topic fragment view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * To initialize views
     * @param view
     */
    private void initView(View view) {
        mTopicList = (ListView) view.findViewById(R.id.listTopic);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTxtEmptyView = (TextView) view.findViewById(R.id.empty_view);
    }

    /**
     * To start downloading topics
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        downloadTopicsList();
    }

    /**
     * To start downloading topics from server
     */
    private void downloadTopicsList() {

        // Offline, no request is sent and no retry is scheduled here; the spinner is hidden right
        // away.
        if (!Network.isAvailable(getActivity())) {
            mProgressBar.setVisibility(View.GONE);
            Utility.showNoNetworkAlert(getActivity());
        } else {
            String url = getArguments().getString("url");
            TopicsManager.getInstance().downloadTopicsList(getActivity(), url, this);
        }
    }

    /**
     * To handle on download success.
     * @param topicItem
     */
    @Override
    public void onDownloadSuccess(TopicItem topicItem) {

        // isAdded guards against a callback arriving after the fragment has left its activity. A
        // null item leaves the spinner showing.
        if (isAdded() && topicItem != null) {
            mProgressBar.setVisibility(View.GONE);
            if (topicItem.topic != null && topicItem.topic.size() > 0) {
                mTopicList.setAdapter(new TopicsAdapter(topicItem.topic));
            } else {
                mTxtEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * To handle on downloading failure of topics
     * @param error
     */
    @Override
    public void onDownloadFailure(VolleyError error) {

        if(isAdded()) {
            mProgressBar.setVisibility(View.GONE);
            mIsDataDownloading = false;
            // Offline, the alert shows only if the page is currently marked visible; otherwise
            // setUserVisibleHint shows it when the user reaches the page.
            if (!Network.isAvailable(getActivity())) {
                mIsDataDownloading = false;
                if(getUserVisibleHint()) {
                    Utility.showNoNetworkAlert(getActivity());
                }
            } else {
                Utility.showToast(getActivity(), getResources().getString(R.string.loading_error));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set before the fragment is attached, when there is no activity to show
        // an alert from.
        if(getActivity() != null) {
            if(isVisibleToUser) {
                if(!Network.isAvailable(getActivity()) && !mIsDataDownloading) {
                    Utility.showNoNetworkAlert(getActivity());
                }
            }
        }
    }
}
