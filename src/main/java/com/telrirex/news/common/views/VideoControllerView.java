/*
 * Shows controls over a TextureVideoView and drives it through start, pause, seekTo and
 * toggleFullScreen. show makes the view visible, refreshes the labels and starts a self-reposting
 * progress runnable. While the player is playing, show also arms a hide runnable for SHOW_TIMEOUT.
 * hide cancels both runnables, and because the progress runnable reposts only while visible,
 * nothing keeps running once hidden. setMediaPlayer must be called before show does anything.
 */
package com.telrirex.news.common.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrirex.news.R;

import java.util.Locale;

/**
 * Play/pause, seek bar, times and full screen button over a TextureVideoView, which it drives.
 * While playing it hides itself a few seconds after it is shown.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Milliseconds before an automatic hide while playing.
     */
    private static final int SHOW_TIMEOUT = 3000;
    /**
     * Progress refresh period in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 1000;
    /**
     * Seek bar range, so each step is one thousandth of the duration.
     */
    private static final int SEEK_MAX = 1000;

    private TextureVideoView mPlayer;
    private Button mPlayPauseButton;
    private Button mFullScreenButton;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mTotalTime;

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
        mPlayPauseButton = (Button) findViewById(R.id.btn_play_pause);
        mFullScreenButton = (Button) findViewById(R.id.btn_full_screen);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mCurrentTime = (TextView) findViewById(R.id.txt_current_time);
        mTotalTime = (TextView) findViewById(R.id.txt_total_time);
        mPlayPauseButton.setOnClickListener(this);
        mFullScreenButton.setOnClickListener(this);
        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Starts hidden until the first show.
        setVisibility(GONE);
    }

    void setMediaPlayer(TextureVideoView player) {
        mPlayer = player;
    }

    /**
     * Lays this controller along the bottom of the player's parent.
     */
    void setAnchorView(ViewGroup anchor) {
        // A view can have only one parent, so it is removed from any previous one before being
        // added.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show() {
        if (mPlayer == null) {
            return;
        }
        setVisibility(VISIBLE);
        updatePausePlay();
        updateFullScreen();
        // Clearing before posting keeps repeated show calls from running several progress loops at
        // once.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
        removeCallbacks(mHideRunnable);
        // A paused video keeps the controller up until a touch or a call hides it.
        if (mPlayer.isPlaying()) {
            postDelayed(mHideRunnable, SHOW_TIMEOUT);
        }
    }

    public void hide() {
        removeCallbacks(mProgressRunnable);
        removeCallbacks(mHideRunnable);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void updateFullScreen() {
        if (mPlayer != null) {
            mFullScreenButton.setText(mPlayer.isFullScreen() ? R.string.video_exit_full_screen
                    : R.string.video_full_screen);
        }
    }

    private void updatePausePlay() {
        mPlayPauseButton.setText(mPlayer.isPlaying() ? R.string.video_pause : R.string.video_play);
    }

    private void setProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // Example: 30,000 ms into a 120,000 ms video gives 1000 * 30000 / 120000 = 250. The
            // long product avoids int overflow past about 35.8 minutes.
            mSeekBar.setProgress((int) ((long) SEEK_MAX * position / duration));
        }
        // Example: 40 percent buffered gives 400.
        mSeekBar.setSecondaryProgress(mPlayer.getCurrentBuffering() * SEEK_MAX / 100);
        mCurrentTime.setText(stringForTime(position));
        mTotalTime.setText(stringForTime(duration));
    }

    private String stringForTime(int millis) {
        int seconds = millis / 1000;
        // Example: 125,000 ms gives "02:05". Minutes are not wrapped into hours, so 3,725,000 ms
        // gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View view) {
        if (mPlayer == null) {
            return;
        }
        if (view.getId() == R.id.btn_play_pause) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            // Refreshes the button label and restarts or cancels the hide timer to match the new
            // state.
            show();
        } else if (view.getId() == R.id.btn_full_screen) {
            mPlayer.toggleFullScreen();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mPlayer != null) {
            // Example: progress 250 on a 120,000 ms video seeks to 30,000 ms. Changes made by
            // setProgress are ignored because fromUser is false for them.
            int position = (int) ((long) mPlayer.getDuration() * progress / SEEK_MAX);
            mPlayer.seekTo(position);
            mCurrentTime.setText(stringForTime(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Kept up while the thumb is dragged.
        removeCallbacks(mHideRunnable);
        // Stopping the refresh keeps setProgress from moving the thumb under the finger.
        removeCallbacks(mProgressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts the refresh and, if the video is playing, the hide timer.
        show();
    }

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            setProgress();
            if (isShowing()) {
                // Stops rescheduling once the controller is hidden.
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };
}
