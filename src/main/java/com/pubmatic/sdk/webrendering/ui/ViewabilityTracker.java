/*
 * Reports when a view becomes or stops being visible. The view counts as visible only when its
 * visible percentage reaches the threshold and it has window focus. The constructor listens for
 * attach and detach; attaching registers a window-focus listener and, if trackContinuously is set,
 * layout and scroll listeners as well, and each of these recomputes visibility. Only changes from
 * the last known state, which starts as not visible, reach the listener, and stopTracking removes
 * every listener, including the attach listener.
 */
package com.pubmatic.sdk.webrendering.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsupport.sdk.common.utility.CommonUtils;

public class ViewabilityTracker implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnWindowFocusChangeListener, View.OnAttachStateChangeListener {

    /**
     * Listener notified when the visibility of the tracked view changes.
     */
    public interface VisibilityChangeListener {
        /**
         * @param isViewVisible true if the view is visible, else false
         */
        void onVisibilityChanged(boolean isViewVisible);
    }

    @NonNull
    private View view;
    private VisibilityChangeListener listener;
    /**
     * Last computed state; it starts false, so the first visible result triggers a callback.
     */
    private boolean visible;
    /**
     * Defaults to 0, so any non-negative percentage meets it and window focus alone decides until
     * a threshold is set.
     */
    private float visibleThreshold;
    /**
     * Read only when the view is attached, so it must be set before attachment to affect that
     * attachment.
     */
    private boolean trackContinuously;

    public ViewabilityTracker(@NonNull final View view) {
        this.view = view;
        visible = false;
        trackContinuously = false;

        view.addOnAttachStateChangeListener(this);
    }

    private void registerWindowFocusListener() {
        // Registration is skipped on an observer that is no longer alive, because ViewTreeObserver
        // throws when used in that state.
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().addOnWindowFocusChangeListener(this);
        }
    }

    private void registerLayoutListeners() {
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            view.getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    private void unregisterWindowFocusListener() {
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        }
    }

    private void unregisterLayoutListeners() {
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
    }

    private void updateVisibility() {
        final float currentPercentage = CommonUtils.getVisiblePercentage(view);
        // With threshold 50, 60 percent with focus is visible; 60 percent without focus, or 40
        // percent with focus, is not.
        boolean currentIsVisible = (currentPercentage >= visibleThreshold && view.hasWindowFocus());

        // Only transitions are reported; the state is still updated when no listener is set.
        if (visible != currentIsVisible) {
            if (listener != null) {
                listener.onVisibilityChanged(currentIsVisible);
            }
            visible = currentIsVisible;
        }
    }

    public void stopTracking() {
        unregisterLayoutListeners();
        unregisterWindowFocusListener();
        // After this the tracker no longer reacts to attach, so a later attach does not restart
        // tracking.
        view.removeOnAttachStateChangeListener(this);
    }

    public void setTrackContinuously(final boolean trackContinuously) {
        this.trackContinuously = trackContinuously;
    }

    public void setListener(@Nullable final VisibilityChangeListener visibilityChangeListener) {
        this.listener = visibilityChangeListener;
    }

    public void setVisibleThreshold(final float threshold) {
        this.visibleThreshold = threshold;
    }

    @Override
    public void onGlobalLayout() {
        updateVisibility();
    }

    @Override
    public void onScrollChanged() {
        updateVisibility();
    }

    @Override
    public void onViewAttachedToWindow(final View v) {
        registerWindowFocusListener();
        if (trackContinuously) {
            registerLayoutListeners();
        }
        updateVisibility();
    }

    @Override
    public void onViewDetachedFromWindow(final View v) {
        unregisterLayoutListeners();
        unregisterWindowFocusListener();
        // Recomputed after the listeners are removed, so a change caused by detaching still
        // reaches the listener.
        updateVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        updateVisibility();
    }
}
