/*
 * Plays one video as a page of a swipeable pager. The title and poster from the arguments show
 * first. The video detail is then fetched from the configured URL with the news id put in, and it
 * supplies the real title, the read later state, the related videos and the stream. Playback needs
 * both the player to be prepared (mIsPrepared) and the page to be visible (getUserVisibleHint);
 * onPrepared and setUserVisibleHint each check the other, so whichever comes last starts the
 * video. Landscape hides the details, the action bar and the banner. onDestroyView releases the
 * player and nulls the video view, and the later callbacks test for that null.
 */
package com.telrirex.news.video.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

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
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.common.views.TextureVideoView;
import com.telrirex.news.common.views.VideoControllerView;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.video.VideoConnectionManager;
import com.telrirex.news.video.adapter.MoreVideoFancyAdapter;
import com.telrirex.news.video.dto.VideoItem;

import java.util.HashMap;

/**
 * Video page of the story detail pager: plays the video, shows its title, read later, share and
 * the related videos. It plays only while its page is the visible one.
 */
public class VideoDetailFragment extends BaseFragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        TextureVideoView.OrientationListener, AdapterView.OnItemClickListener {

    /**
     * Id from the arguments, used in the request URL and in the tracking event.
     */
    private long mNewsId;
    private String mUrl;
    /**
     * Downloaded detail. It is null until a successful answer arrives, and onClick ignores taps
     * until then.
     */
    private VideoItem mVideoItem;
    /**
     * True once the player reports it is prepared. It is cleared with the player in onDestroyView,
     * so a rebuilt view waits for its own prepare.
     */
    private boolean mIsPrepared;
    /**
     * Nulled in onDestroyView. setUserVisibleHint, onPause and onConfigurationChanged treat null
     * as "the view is gone".
     */
    private TextureVideoView mTextureVideoView;
    private VideoControllerView mVideoController;
    private NetworkImageView mImgPoster;
    private ProgressBar mProgressBar;
    private TextView mTxtTitle;
    private ImageView mImgFavorite;
    /**
     * Everything below the video; it is hidden in landscape.
     */
    private LinearLayout mDetailContainer;
    private FancyCoverFlow mFancyCoverFlowView;

    /**
     * The arguments must carry "newsId", "title" and "imageUrl".
     */
    public static Fragment newInstance(Bundle args) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_detail, container, false);
        mTextureVideoView = (TextureVideoView) view.findViewById(R.id.texture_video_view);
        mImgPoster = (NetworkImageView) view.findViewById(R.id.img_video_poster);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_video_title);
        mImgFavorite = (ImageView) view.findViewById(R.id.imgFavorite);
        mDetailContainer = (LinearLayout) view.findViewById(R.id.video_detail_container);
        mFancyCoverFlowView = (FancyCoverFlow) view.findViewById(R.id.fancy_cover);
        // The negative spacing makes neighbouring related covers overlap by 10 pixels.
        mFancyCoverFlowView.setSpacing(-10);
        mFancyCoverFlowView.setOnItemClickListener(this);
        mImgFavorite.setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        mNewsId = bundle.getLong("newsId");
        // Title and poster come from the arguments so the page shows something before the
        // download; the answer's title replaces this one.
        mTxtTitle.setText(bundle.getString("title"));
        mImgPoster.setDefaultImageResId(R.drawable.place_holder_image);
        mImgPoster.setImageUrl(bundle.getString("imageUrl"), VolleyHelper.getInstance(getActivity()).getImageLoader());
        // The icon starts unselected, because the real read later state is known only once the
        // VideoItem arrives.
        mImgFavorite.setImageResource(R.drawable.icn_read_later);

        mVideoController = new VideoControllerView(getActivity());
        mTextureVideoView.setMediaController(mVideoController);
        // This fragment receives the prepare, buffering and full screen callbacks; onPrepared is
        // what sets mIsPrepared.
        mTextureVideoView.setOnPreparedListener(this);
        mTextureVideoView.setOnBufferListener(this);
        mTextureVideoView.setFullScreenListener(this);

        // The fragment's toString tags the request, so onDestroyView cancels only this page's
        // download.
        mRequestTag = toString();
        // Every "@newsID" in the configured URL is replaced by the id, so for id 7 the URL carries
        // "7".
        mUrl = ConfigManager.getInstance().getConfiguration().customAPI.videoDetailPageUrl
                .replace("@newsID", String.valueOf(mNewsId));
        downLoadVideoDetail();
    }

    private void downLoadVideoDetail() {
        VideoConnectionManager.downLoadVideoDetail(getActivity(), mUrl,
                new Response.Listener<VideoItem>() {
                    @Override
                    public void onResponse(VideoItem response) {
                        // A late answer for a page whose views are gone is dropped.
                        if (getView() == null || response == null) {
                            return;
                        }
                        // Set first, since the favorite check, the ad, tracking and onClick all
                        // read it.
                        mVideoItem = response;
                        mTxtTitle.setText(response.title);
                        setFavoriteImage(FavoriteHelper.getInstance().isVideoFavorite(response));
                        if (response.relatedNews != null && !response.relatedNews.isEmpty()) {
                            mFancyCoverFlowView.setAdapter(new MoreVideoFancyAdapter(response.relatedNews));
                            // With two or more related videos the second one is centred so covers
                            // show on both sides. With exactly one, index 0 is selected.
                            mFancyCoverFlowView.setSelection(response.relatedNews.size() > 1 ? 1 : 0);
                        }
                        if (response.videoUrl != null) {
                            // Setting the URI starts preparation, and onPrepared later hides the
                            // spinner and poster. Without a URL only the spinner goes and the
                            // poster stays.
                            mTextureVideoView.setVideoURI(Uri.parse(response.videoUrl));
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        loadBottomAd();
                        // Tracking runs once for each successful download, after mVideoItem is
                        // set.
                        trackVideoView();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getView() == null) {
                            return;
                        }
                        mProgressBar.setVisibility(View.GONE);
                        // A failure with no connection gets the no network alert; any other
                        // failure gets a generic loading error toast.
                        if (!Network.isAvailable(getActivity())) {
                            Utility.showNoNetworkAlert(getActivity());
                        } else {
                            Utility.showToast(getActivity(), getResources().getString(R.string.loading_error));
                        }
                    }
                }, mRequestTag);
    }

    /**
     * Sends a page view plus a CleverTap video viewed event with the answer's title, the id and
     * the formatted timestamp. mVideoItem must be set before this is called.
     */
    private void trackVideoView() {
        AnalyticsTrackingHelper.trackPageView(getActivity(), AnalyticsTrackingHelper.VIDEO_DETAILS);
        HashMap<String, Object> map = new HashMap<>();
        map.put(CleverTapAnalyticsHelper.TITLE, mVideoItem.title);
        map.put(CleverTapAnalyticsHelper.NEWS_ID, String.valueOf(mNewsId));
        map.put(CleverTapAnalyticsHelper.DATE, Utility.getFormattedDate(mVideoItem.timestamp));
        CleverTapAnalyticsHelper.trackEvent(getActivity(), CleverTapAnalyticsHelper.VIDEO_VIEWED, map);
    }

    /**
     * The activity's one banner shows the ad of the visible page.
     */
    private void loadBottomAd() {
        // The page must be the visible one and the answer must carry an ad id. A page that loads
        // while hidden gets its ad through setUserVisibleHint.
        if (getUserVisibleHint() && mVideoItem != null && !TextUtils.isEmpty(mVideoItem.dfpAdId)) {
            mAdIdListener.onAdIdChange(mVideoItem.dfpAdId);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Preparation can finish while the page is out of view. The flag then lets
        // setUserVisibleHint start playback once the page is shown.
        mIsPrepared = true;
        mProgressBar.setVisibility(View.GONE);
        mImgPoster.setVisibility(View.GONE);
        if (getUserVisibleHint()) {
            startVideo();
        }
    }

    private void startVideo() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Playback starts only if audio focus is granted, but the controller is shown either way.
        int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mTextureVideoView.start();
        }
        mVideoController.show();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The buffered percentage is passed on to the video view.
        mTextureVideoView.setCurrentBuffering(percent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView or after onDestroyView; with no video view there
        // is nothing to start or pause.
        if (mTextureVideoView == null) {
            return;
        }
        // Only the page in view plays; a page swiped away pauses.
        if (isVisibleToUser) {
            loadBottomAd();
            // Starts only once prepared; otherwise onPrepared starts playback when it arrives.
            if (mIsPrepared) {
                startVideo();
            }
        } else {
            mTextureVideoView.pause();
            mVideoController.hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The activity leaving the foreground pauses the video too. The null check covers a pause
        // after onDestroyView.
        if (mTextureVideoView != null) {
            mTextureVideoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // The request is cancelled and the controller hidden while both references are still
        // valid; after this, later callbacks see the nulls and do nothing.
        VolleyHelper.getInstance(getActivity()).cancelRequest(mRequestTag);
        mVideoController.hide();
        mTextureVideoView.stopPlayback();
        mTextureVideoView = null;
        mVideoController = null;
        // Reset so that a view rebuilt later waits for its own onPrepared.
        mIsPrepared = false;
        super.onDestroyView();
    }

    @Override
    public void setOrientation(int orientation) {
        // Called from the video view's full screen control: the controller is hidden and the
        // requested orientation is passed to the activity.
        mVideoController.hide();
        Utility.setOrientation(getActivity(), orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change after onDestroyView has no views to rearrange.
        if (mTextureVideoView == null) {
            return;
        }
        // Landscape is full screen: the video alone, without the toolbar, details and ad.
        boolean fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        mDetailContainer.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        mActionBarListener.showOrHideActionBar(!fullScreen);
        mAdIdListener.setAdVisibility(fullScreen ? View.GONE : View.VISIBLE);
        // After the layout switch, the controller updates its full screen state.
        mVideoController.updateFullScreen();
    }

    @Override
    public void onClick(View view) {
        // Read later and share both need the downloaded VideoItem; taps before it arrives do
        // nothing.
        if (mVideoItem == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.imgFavorite:
                // The state is read from FavoriteHelper on each tap, so the toggle follows what is
                // stored.
                if (FavoriteHelper.getInstance().isVideoFavorite(mVideoItem)) {
                    FavoriteHelper.getInstance().unFavoriteVideo(mVideoItem, getActivity());
                    setFavoriteImage(false);
                    Utility.showToastLongTime(getActivity(), getResources().getString(R.string.remove_read_later));
                } else {
                    FavoriteHelper.getInstance().addVideoToFavorite(mVideoItem, getActivity());
                    setFavoriteImage(true);
                    Utility.showToastLongTime(getActivity(), getResources().getString(R.string.added_read_later));
                }
                break;

            case R.id.btn_share:
                // Share uses the video's own title, link and timestamp, typed as a video article.
                NewsItem item = new NewsItem();
                item.title = mVideoItem.title;
                item.shareLink = mVideoItem.shareLink;
                item.timestamp = mVideoItem.timestamp;
                item.newsType = Constants.ArticleType.VIDEO;
                ((BaseActivity) getActivity()).onShareClick(item);
                break;

            default:
                break;
        }
    }

    private void setFavoriteImage(boolean isFavorited) {
        mImgFavorite.setImageResource(isFavorited ? R.drawable.icn_read_later_selected : R.drawable.icn_read_later);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // As on the live TV screen, the whole related list and the index are handed on.
        News news = new News();
        // The cover flow gets an adapter only when relatedNews has items, so a click means
        // mVideoItem and its list are set.
        news.news = mVideoItem.relatedNews;
        mItemClickListener.onNewsItemClick(news, position);
    }
}
