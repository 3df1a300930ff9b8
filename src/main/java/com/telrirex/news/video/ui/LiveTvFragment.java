/*
 * Plays one video in a TextureVideoView and shows a cover flow of related videos beneath it.
 * onActivityCreated wires the player callbacks and fetches the video detail from the "url"
 * argument. The response sets the video URI, the ad, and the related list with its dot indicator,
 * and onPrepared starts playback once audio focus is granted. An accelerometer listener registered
 * in onResume drives orientation changes, and onConfigurationChanged then hides or shows the
 * related list and the ad and tells the host, through ScreenListener, to enter or leave full
 * screen. onPause saves the position that playback later seeks back to.
 */
package com.telrirex.news.video.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.views.TextureVideoView;
import com.telrirex.news.common.views.VideoControllerView;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.video.VideoConnectionManager;
import com.telrirex.news.video.adapter.MoreVideoFancyAdapter;
import com.telrirex.news.video.dto.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contains the video view and other associate views such as progressbar
 * button, fancy cover ui
 */
public class LiveTvFragment extends BaseFragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        TextureVideoView.OrientationListener, SensorEventListener,
        AdapterView.OnItemClickListener, MediaPlayer.OnBufferingUpdateListener {
    private static final String VIDEO_DETAIL_REQUEST_TAG = "video_detail_request_tag";
    private VideoItem mVideoItem;
    /**
     * Last tilt band seen by onSensorChanged: PORTRAIT marks the band that requests landscape and
     * LANDSCAPE the band that requests portrait; a request is made only when the band changes.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private TextureVideoView mTextureVideoView;
    private ProgressBar mProgressBar;
    private AudioManager mAudioManager;
    private SensorManager mSensorManager;
    private VideoControllerView mVideoController;
    /**
     * Index of the indicator dot currently drawn active, or -1 before any selection.
     */
    private int mFancyPrevPos = -1;
    private String mUrl;
    /**
     * Set in onPause together with mCurrentPos; onResume restarts playback at that position and
     * clears the flag.
     */
    private boolean mResumeVideo;
    private int mCurrentPos;
    private Constants.ScreenListener mScreenListener;
    private FancyCoverFlow mFancyCoverFlowView;
    private LinearLayout mPageIndicator;
    private ArrayList<ImageView> mImgList;
    private LinearLayout mOtherViewContainer;
    /**
     * Wall-clock times from onCreate to onDestroy, used for the time-spent event.
     */
    private long mStartTime;
    private long mEndTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartTime = System.currentTimeMillis();
        extractBundle();
        mActionBarListener.setActionBarTitle(getArguments().getString("title"));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ScreenListener; a failed cast is rethrown with a message
            // naming the context and the interface.
            mScreenListener = (Constants.ScreenListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "must implement" +
                    Constants.ScreenListener.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarListener.setIshomeFragment(false);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Wired here because mTextureVideoView is only found in onCreateView, and before the
        // download so onPrepared is registered before any URI is set.
        mVideoController = new VideoControllerView(getActivity());
        mTextureVideoView.setMediaController(mVideoController);
        mTextureVideoView.setOnCompletionListener(this);
        mTextureVideoView.setOnErrorListener(this);
        mTextureVideoView.setOnPreparedListener(this);
        mTextureVideoView.setFullScreenListener(this);
        mTextureVideoView.setOnBufferListener(this);
        mFancyCoverFlowView.setOnItemClickListener(this);
        downLoadVideoDetail();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);
        initView(view);
        return view;
    }

    private void extractBundle() {
    }

    /**
     * Initialize views
     *
     * @param view {@link android.view.View} inflated
     */
    private void initView(View view) {
        mTextureVideoView = (TextureVideoView) view.findViewById(R.id.texture_video_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mFancyCoverFlowView = (FancyCoverFlow) view.findViewById(R.id.fancy_cover);
        mPageIndicator = (LinearLayout) view.findViewById(R.id.page_indicator_container);
        mOtherViewContainer = (LinearLayout) view.findViewById(R.id.other_vew_container);
        initFancyListener();
    }

    private void initFancyListener() {
        // A negative spacing makes neighbouring cards overlap by 10 pixels.
        mFancyCoverFlowView.setSpacing(-10);
        mFancyCoverFlowView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Selections that arrive before setPageIndicator has built mImgList are ignored.
                if (mImgList != null) {

                    if (mFancyPrevPos != -1) {
                        mImgList.get(mFancyPrevPos).setImageResource(R.drawable.img_pagination_inactive);
                    }

                    // For a position past the dot count, no dot becomes active and mFancyPrevPos
                    // keeps its old value.
                    if (position < mImgList.size()) {
                        mImgList.get(position).setImageResource(R.drawable.img_pagination_active);
                        mFancyPrevPos = position;
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Download video detail and initialize video player
     */
    private void downLoadVideoDetail() {

        // With no network, an alert is shown and no request is sent, so the player never gets a
        // URI.
        if (!Network.isAvailable(getActivity())) {
            Utility.showNoNetworkAlert(getActivity());
            return;
        }

        mUrl = getArguments().getString("url");

        VideoConnectionManager.downLoadVideoDetail(getActivity(), mUrl,
                new Response.Listener<VideoItem>() {
                    @Override
                    public void onResponse(VideoItem response) {
                        // A response arriving after the fragment has left its activity is dropped.
                        if (getActivity() == null) {
                            return;
                        }

                        // A missing body or video URL leaves the player without a source and shows
                        // no error.
                        if (response == null || response.videoUrl == null) {
                            return;
                        }

                        // A non-empty dfp_bottom_ad_id is handed on for the bottom ad; otherwise
                        // the ad area is hidden.
                        if (!TextUtils.isEmpty(response.dfpAdId)) {
                            mAdIdListener.onAdIdChange(response.dfpAdId);
                        } else {
                            mAdIdListener.setAdVisibility(View.GONE);
                        }


                        mVideoItem = response;
                        // onPrepared, registered in onActivityCreated, is where playback then
                        // starts.
                        mTextureVideoView.setVideoURI(Uri.parse(response.videoUrl));
                        setupMoreVideos();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Besides onPrepared, this is the only place the progress bar is hidden.
                        if (getActivity() != null) {
                            mProgressBar.setVisibility(View.GONE);
                            Utility.showToast(getActivity(), getString(R.string.loading_error));
                        }
                    }
                }, VIDEO_DETAIL_REQUEST_TAG
        );
    }

    private void setupMoreVideos() {
        // A response without relatedNews has no related videos.
        if (mVideoItem.relatedNews == null) {
            // Replacing null with an empty list lets the size check below and onItemClick use
            // relatedNews without null checks.
            mVideoItem.relatedNews = new ArrayList<>();
        }
        int size = mVideoItem.relatedNews.size();
        // With no related videos, the cover flow gets no adapter.
        if (!mVideoItem.relatedNews.isEmpty()) {
            mFancyCoverFlowView.setAdapter(new MoreVideoFancyAdapter(mVideoItem.relatedNews));
        }

        // With two or more videos the second card is selected and its dot made active, e.g. size 3
        // gives inactive, active, inactive; with one video its single dot is active, and with none
        // no dots are built.
        if (size > 1) {
            setPageIndicator(1, mPageIndicator, size);
            mFancyCoverFlowView.setSelection(1);
        } else {
            setPageIndicator(0, mPageIndicator, size);
        }

    }


    @Override
    public void onDestroyView() {
        if (mVideoController != null) {
            mVideoController.hide();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The host is told to leave full screen on every detach, whatever the current orientation.
        mScreenListener.onExitFullScreen();
        if (mTextureVideoView != null) {
            mTextureVideoView.stopPlayback();
            mTextureVideoView = null;
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Game-rate accelerometer updates feed onSensorChanged only while resumed; onPause
        // unregisters them.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);

        // Playback resumes only after a pause and only once a video URL has loaded; on the first
        // resume mResumeVideo is still false.
        if (mResumeVideo && mVideoItem != null && mVideoItem.videoUrl != null) {
            // A null focus listener means the fragment is not told if focus is lost later.
            int result = mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // If focus is refused, the video stays paused but the flag is still cleared, so a
            // later resume does not try again.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mTextureVideoView.start();
                mTextureVideoView.seekTo(mCurrentPos);
            }
            mResumeVideo = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);

        if (mVideoController != null) {
            mVideoController.hide();
        }

        // The position is saved and mResumeVideo set on every pause, whether or not the video was
        // playing.
        if (mTextureVideoView.isPlaying()) {
            mTextureVideoView.pause();
        }
        mResumeVideo = true;
        mCurrentPos = mTextureVideoView.getCurrentPosition();

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only with audio focus; without it the progress bar stays visible and the
        // controller is not shown.
        int result = mAudioManager.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mTextureVideoView.start();
            // mCurrentPos is 0 until the first onPause, so a first preparation starts from the
            // beginning.
            mTextureVideoView.seekTo(mCurrentPos);
            mProgressBar.setVisibility(View.GONE);
            mVideoController.show();
        }
    }

    @Override
    public void setOrientation(int orientaion) {
        // Called both by the video view's orientation callback and by onSensorChanged; the
        // controller is hidden before the activity orientation is forced.
        if (mVideoController != null) {
            mVideoController.hide();
        }

        Utility.setOrientation(getActivity(), orientaion);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getActivity() == null) {
            return;
        }

        // Landscape hides the related list and ad and tells the host to go full screen; portrait
        // restores the list, and the ad only when the video has an ad id.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOtherViewContainer.setVisibility(View.GONE);
            mAdIdListener.setAdVisibility(View.GONE);
            mVideoController.updateFullScreen();
            mScreenListener.onFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mVideoItem != null && !TextUtils.isEmpty(mVideoItem.dfpAdId)) {
                mAdIdListener.onAdIdChange(mVideoItem.dfpAdId);
            }
            mOtherViewContainer.setVisibility(View.VISIBLE);
            // GONE only when the video has loaded and has no ad id; VISIBLE otherwise, including
            // before the detail has loaded.
            mAdIdListener.setAdVisibility(mVideoItem != null && TextUtils.isEmpty(mVideoItem.dfpAdId) ? View.GONE : View.VISIBLE);
            mVideoController.updateFullScreen();
            mScreenListener.onExitFullScreen();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // values[1] is acceleration along the device's y axis in m/s², about 9.8 upright and near
        // 0 on its side. A reading between -6.5 and 2.5 asks for sensor landscape and anything
        // else asks for sensor portrait. Because mOrientation starts as PORTRAIT, a first reading
        // inside that band requests nothing.
        if (sensorEvent.values[1] < 2.5 && sensorEvent.values[1] > -6.5) {
            if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    private void setPageIndicator(int page,
                                  LinearLayout mPageIndicatorLay, int size) {
        // Each dot gets a 3 dp margin on every side.
        final int margin = Utility.convertDpToPixel(3, getActivity());

        // Old dots are removed and mImgList is replaced, so the selection listener always indexes
        // the current set.
        mPageIndicatorLay.removeAllViews();
        mImgList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ImageView img = new ImageView(getActivity());
            LinearLayout.LayoutParams paramImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramImg.setMargins(margin, margin, margin, margin);
            img.setLayoutParams(paramImg);
            if (i == page) {
                img.setImageResource(R.drawable.img_pagination_active);
            } else {
                img.setImageResource(R.drawable.img_pagination_inactive);
            }
            mImgList.add(img);
            mPageIndicatorLay.addView(img);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        News news = new News();
        // The full related list is wrapped in a News object and passed along with the tapped
        // position.
        news.news = mVideoItem.relatedNews;
        mItemClickListener.onNewsItemClick(news, position);

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent){
        Log.v("onBufferingUpdate", ""+percent );
        // The buffering percentage is passed to the video view for display.
        mTextureVideoView.setCurrentBuffering(percent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mEndTime = System.currentTimeMillis();

        // Time spent runs from onCreate to here and is sent as a "liveTV" event whose error
        // attribute is empty.
        long totalTime = mEndTime - mStartTime;

        Utility.Log("time spend is", Utility.timeDifference(totalTime));
        Utility.Log("start time", "" + mStartTime);
        Utility.Log("end time", "" + mEndTime);
        Utility.Log("totalTime", "" + totalTime);

        HashMap<String, Object> eventAttrs = new HashMap<String, Object>();
        eventAttrs.put("timeSeen", Utility.timeDifference(totalTime));
        eventAttrs.put("error", "");

        CleverTapAnalyticsHelper.trackEvent(getActivity(), "liveTV", eventAttrs);

        // Playback stops here, since onDetach runs after this and finds the view cleared.
        if (mTextureVideoView != null) {
            mTextureVideoView.stopPlayback();
        }
        // The sensor manager is dropped here, after onPause has already unregistered the listener.
        mVideoController = null;
        mTextureVideoView = null;
        mSensorManager = null;
    }
}
