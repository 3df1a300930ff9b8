/*
 * Shows a topic's overview: name, HTML description, follower and story counts, image, an optional
 * campaign banner, and a follow or unfollow toggle. onCreateView inflates and binds the views, and
 * onActivityCreated asks TopicOverviewManager to download the "url" argument. The result comes
 * back through onDownloadSucess or onDownloadFailure. setTopicData stores the title, id and follow
 * state that onClick later sends with a follow request. Following needs a stored access token; the
 * server's reply updates the local favorite store and the button label, and a 401 clears the token
 * and offers a new sign-in.
 */
package com.telrirex.news.topics.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.contribute.ui.CampaignActivity;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.topics.dto.FollowTopic;
import com.telrirex.news.topics.dto.SuggestedTopic;
import com.telrirex.news.topics.dto.TopicOverview;
import com.telrirex.news.topics.manager.TopicOverviewManager;

public class TopicOverviewFragment extends Fragment implements TopicOverviewManager.TopicOverviewDownloadListener, View.OnClickListener {

    /**
     * Holds the last known follow state from the overview or a follow reply; it decides whether a
     * click sends "YES" or "NO".
     */
    private boolean isFollow;
    /**
     * Topic id and title are filled by setTopicData and sent with the follow request; before the
     * overview arrives they hold 0 and null.
     */
    private long mTopicId;
    private String mTitle;
    private NetworkImageView mTopicImg;
    private TextView mTxtDescription, mTxtTopicName, mTxtFollower, mTxtFollow;
    private
    @Nullable
    ProgressBar mProgressBar;
    private TopicOverview mTopicOverview;
    /**
     * Starts true and is set false only in onDownloadFailure when offline, the one case in which
     * becoming visible shows the no-network alert.
     */
    private boolean mIsDataDownloding = true;
    private NetworkImageView mImgCampaign;

    public TopicOverviewFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_overview, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            String url = bundle.getString("url");
            // The manager reports back to this fragment through onDownloadSucess or
            // onDownloadFailure.
            TopicOverviewManager.getInstance().downloadTopicDetails(getActivity(), url, this);
        }

    }

    private void initView(View view) {
        mTopicImg = (NetworkImageView) view.findViewById(R.id.img_topic);
        mTxtDescription = (TextView) view.findViewById(R.id.txt_description);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTxtTopicName = (TextView) view.findViewById(R.id.txt_topic_name);
        mTxtFollower = (TextView) view.findViewById(R.id.txt_follower);
        mTxtFollow = (TextView) view.findViewById(R.id.txt_follow);
        mImgCampaign = (NetworkImageView) view.findViewById(R.id.img_campagain);
        // Both clickable views share onClick, which switches on the view id.
        mImgCampaign.setOnClickListener(this);
        mTxtFollow.setOnClickListener(this);
    }

    @Override
    public void onDownloadSucess(TopicOverview topicOverview) {
        // The isAdded check drops a reply that arrives after the fragment has left its activity; a
        // null overview leaves the progress bar showing.
        if (!isAdded() || topicOverview == null) return;
        mProgressBar.setVisibility(View.GONE);
        mTopicOverview = topicOverview;
        setTopicData(topicOverview);
    }

    @Override
    public void onDownloadFailure() {
        if (getActivity() == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        // Offline failures show the alert only if this page is visible; online failures show a
        // loading-error toast instead.
        if (!Network.isAvailable(getActivity())) {
            mIsDataDownloding = false;
            if (getUserVisibleHint()) {
                Utility.showNoNetworkAlert(getActivity());
            }
        } else {
            Utility.showToast(getContext(), getResources().getString(R.string.loading_error));
        }
    }

    private void setTopicData(TopicOverview topicOverview) {
        // These three fields are kept for the follow request and toggle in onClick.
        mTitle = topicOverview.title;
        mTopicId = topicOverview.topicId;
        isFollow = topicOverview.follow;

        mTxtTopicName.setText(topicOverview.title);
        // The description is rendered from HTML markup rather than shown as raw text.
        mTxtDescription.setText(Html.fromHtml(topicOverview.description));

        if (isAdded()) {
            // The topic_followers format string receives the follower count first, then the story
            // count.
            mTxtFollower.setText(String.format(getString(R.string.topic_followers), topicOverview.followers, topicOverview.stories));
            mTopicImg.setImageUrl(topicOverview.imageUrl, VolleyHelper.getInstance(getActivity()).getImageLoader());
        }

        Utility.Log("isFollow", "" + topicOverview.follow);
        setTopicFollow(topicOverview.follow);

        // The campaign banner is set up only when a campaign with a non-empty image url exists.
        if (topicOverview.campaign != null && !TextUtils.isEmpty(topicOverview.campaign.imageUrl)) {

            int width = Utility.getDeviceWidthPixel(getContext());
            // Height follows width by a fixed factor; for example, a 1080-pixel-wide screen gives
            // (int)(1080 / 1.77) = 610.
            int height = (int) (width / 1.77);

            mImgCampaign.setMinimumWidth(width);
            mImgCampaign.setMinimumHeight(height);
            // The placeholder shows until the campaign image loads.
            mImgCampaign.setDefaultImageResId(R.drawable.place_holder_image);

            mImgCampaign.setImageUrl(topicOverview.campaign.imageUrl, VolleyHelper.getInstance(getActivity()).getImageLoader());
            mImgCampaign.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_follow:
                // No stored access token means the user is signed out, so the login screen opens
                // with a follow-specific title instead of sending a request.
                if (TextUtils.isEmpty(PreferenceHelper.getInstance(getContext()).getLoginUserAccessToken())) {
                    startActivity(new Intent(getContext(), LoginActivity.class).putExtra("title", getString(R.string.sign_in_to_follow_topic)));
                } else if (Utility.isInternetOn(getContext())) {
                    // status is the requested new state: already following sends "NO", and not
                    // following sends "YES".
                    String status = isFollow ? "NO" : "YES";
                    String followTopicUrl = ConfigManager.getInstance().getConfiguration().customAPI.subscription;

                    TopicOverviewManager.getInstance().followTopic(getActivity(), mTopicId, mTitle, status, followTopicUrl, new Response.Listener<FollowTopic>() {
                        @Override
                        public void onResponse(FollowTopic response) {

                            // A reply after detach, or a null reply, is ignored and leaves
                            // isFollow and the label as they were.
                            if (!isAdded() || response == null) {
                                return;
                            }

                            SuggestedTopic suggestedTopic = new SuggestedTopic();
                            // Only the id is set on this object, and it is what the favorite store
                            // receives.
                            suggestedTopic.topicID = mTopicId;

                            // The local favorite store follows the server's answer, keyed only by
                            // topic id.
                            if (!"yes".equalsIgnoreCase(response.follow)) {
                                FavoriteHelper.getInstance().removeSuggestdTopic(suggestedTopic, true);
                            } else {
                                FavoriteHelper.getInstance().addSuggetedTopic(suggestedTopic, getContext());
                            }

                            // isFollow takes the server's answer, so a failed request leaves the
                            // button unchanged.
                            if (!"yes".equalsIgnoreCase(response.follow)) {
                                isFollow = false;
                            } else {
                                isFollow = true;
                            }

                            setTopicFollow(isFollow);
                            // The server's message text is shown as it arrives.
                            Utility.showToastLongTime(getContext(), response.message);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Only a 401 reply is handled: the stored token is cleared and a
                            // dialog offers to sign in again. Other failures change nothing on
                            // screen.
                            if (isAdded() && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                                Utility.clearLoginUserAccessToken(getContext());
                                Utility.displayAlertDialogWithTwoBtn(getContext(), getString(R.string.app_name), getString(R.string.login_expired_follow), android.R.string.ok, android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // This login start carries no title extra, unlike the one
                                        // for a signed-out click.
                                        startActivity(new Intent(getContext(), LoginActivity.class));
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }, false);
                            }
                        }
                    });

                } else {
                    Utility.showToast(getContext(), getResources().getString(R.string.no_internet));
                }
                break;

            case R.id.img_campagain:
                Intent intent = new Intent(getContext(), CampaignActivity.class);
                // The banner is made visible in setTopicData only when mTopicOverview has a
                // campaign with an image; that campaign's section page url is what
                // CampaignActivity receives.
                intent.putExtra("url", mTopicOverview.campaign.sectionPageURL);
                startActivity(intent);
                break;

        }
    }

    private void setTopicFollow(boolean isFollow) {
        // Called from async callbacks, so it skips the update once detached. The label names the
        // action, reading "unfollow" while following.
        if (isAdded()) {
            String value = isFollow ? getString(R.string.unfollow) : getString(R.string.follow);
            mTxtFollow.setText(value);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity() != null) {
            // The alert shows only when this page becomes visible while offline and after an
            // offline download failure.
            if (isVisibleToUser && !Network.isAvailable(getActivity()) && !mIsDataDownloding) {
                Utility.showNoNetworkAlert(getActivity());
            }
        }
    }
}
