/*
 * Plays one video at a time through a MediaPlayer that setVideoURI creates and stopPlayback
 * releases. Because preparation is asynchronous, start and seekTo calls made before it finishes
 * are stored and then applied by the private prepared listener. Until then, getCurrentPosition
 * reports the pending seek and getDuration reports zero. The surface and the player can appear in
 * either order: whichever comes second attaches the Surface, and destroying the surface detaches
 * it. The private prepared, completion and error listeners wrap the caller's own and keep the
 * controller's visibility in step.
 */
package com.telrirex.news.common.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Plays a video with the framework's MediaPlayer on this view's SurfaceTexture. It is the player
 * of its VideoControllerView: a touch shows or hides the controller, and the controller's full
 * screen button asks the OrientationListener for the other orientation.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Told the orientation to request when full screen is toggled.
     */
    public interface OrientationListener {
        /**
         * Receives an ActivityInfo screen orientation constant.
         */
        void setOrientation(int orientation);
    }

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * True from onPrepared until the next stopPlayback or error; MediaPlayer calls that need a
     * prepared player are gated on it.
     */
    private boolean mIsPrepared;
    private boolean mStartWhenPrepared;
    /**
     * Position in ms to seek to once prepared, where 0 means none.
     */
    private int mSeekWhenPrepared;
    /**
     * The percent last given to setCurrentBuffering, read by the controller for the secondary seek
     * bar; setVideoURI resets it to 0.
     */
    private int mCurrentBuffering;
    private VideoControllerView mMediaController;
    private OrientationListener mFullScreenListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferListener;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Any previous controller is hidden before the new one is swapped in.
     */
    public void setMediaController(VideoControllerView controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        // The controller is laid over this view inside the same parent.
        mMediaController.setMediaPlayer(this);
        // The parent is cast to ViewGroup and must accept the controller as a child.
        mMediaController.setAnchorView((ViewGroup) getParent());
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferListener = listener;
    }

    public void setFullScreenListener(OrientationListener listener) {
        mFullScreenListener = listener;
    }

    /**
     * Opens the video; the player prepares at once and draws on the surface as soon as there is
     * one.
     */
    public void setVideoURI(Uri uri) {
        // Any previous player is released first, so at most one player exists at a time.
        stopPlayback();
        mSeekWhenPrepared = 0;
        mCurrentBuffering = 0;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        // The caller's buffering listener is passed straight to the player, unlike the other
        // three, which go through this view's wrappers.
        mMediaPlayer.setOnBufferingUpdateListener(mOnBufferListener);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        // With no surface yet, onSurfaceTextureAvailable attaches it later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(getContext(), uri);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // A bad source goes through the same wrapper as a playback error: the controller
            // hides, and the caller's error listener gets MEDIA_ERROR_UNKNOWN with extra 0.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (mIsPrepared) {
            mMediaPlayer.start();
        } else {
            // Before preparation the request is only noted, and onPrepared starts playback.
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
        // This also cancels a start that is still pending, so a pause before preparation prevents
        // the automatic start.
        mStartWhenPrepared = false;
    }

    public boolean isPlaying() {
        return mIsPrepared && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mIsPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            // Kept until onPrepared applies it.
            mSeekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        // Before preparation the pending seek target stands in, so the seek bar shows where
        // playback will begin.
        return mIsPrepared ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
    }

    public int getDuration() {
        return mIsPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void setCurrentBuffering(int percent) {
        mCurrentBuffering = percent;
    }

    public int getCurrentBuffering() {
        return mCurrentBuffering;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // A released player cannot be reused; setVideoURI creates a new one.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPrepared = false;
        mStartWhenPrepared = false;
    }

    /**
     * Landscape is full screen.
     */
    public boolean isFullScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void toggleFullScreen() {
        if (mFullScreenListener != null) {
            // Example: in landscape the listener is asked for sensor portrait, and in portrait for
            // sensor landscape. Without a listener nothing changes.
            mFullScreenListener.setOrientation(isFullScreen()
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press toggles the controller. Returning true for every event keeps the rest of
        // the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // MediaPlayer draws into a Surface, so the texture is wrapped in one.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            // The player is detached before the Surface is released, so it never draws to a
            // released one.
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Set first, so the seek and start below, and the caller's listener, all see a
            // prepared player.
            mIsPrepared = true;
            if (mSeekWhenPrepared != 0) {
                mediaPlayer.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            if (mOnPreparedListener != null) {
                // The caller is told before any pending start, so its callback runs while the
                // video is still stopped.
                mOnPreparedListener.onPrepared(mediaPlayer);
            }
            if (mStartWhenPrepared) {
                // With mIsPrepared now true, start plays at once instead of setting the flag
                // again.
                start();
                mStartWhenPrepared = false;
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // The controller stays up at the end so play can be pressed again.
            if (mMediaController != null) {
                mMediaController.show();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // A failed player is treated as unprepared, so start, seekTo and the getters take
            // their not-ready paths.
            mIsPrepared = false;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // With no caller listener this returns false, and MediaPlayer then calls the
            // completion listener, which shows the controller again.
            return mOnErrorListener != null && mOnErrorListener.onError(mediaPlayer, what, extra);
        }
    };
}
