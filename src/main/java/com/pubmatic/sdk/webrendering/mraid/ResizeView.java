package com.pubmatic.sdk.webrendering.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsupport.sdk.common.utility.CommonUtils;
import com.adsupport.sdk.ui.CloseButtonFactory;
import com.pubmatic.sdk.common.log.PMLog;
import com.pubmatic.sdk.webrendering.ui.WebRenderingView;

/**
 * Shows a WebRenderingView in a resized frame layered over a host container. setup stores the web
 * view, container and listener, then builds a content layout holding the web view and a close
 * button at the given size and offset, and adds this view at index 0 of the container. attach then
 * brings it to the front and starts checking orientation on each layout pass. The close button, a
 * back press, or an orientation change (unless disableResize was called) runs release and then
 * notifies the ResizeListener with the web view; updateLayout moves or resizes the frame in place.
 */
class ResizeView extends RelativeLayout implements View.OnTouchListener {

    private WebRenderingView webView;

    @Nullable
    private RelativeLayout contentLayout;

    @Nullable
    private ViewGroup container;

    @Nullable
    private ImageView closeButton;

    private Context context;
    /**
     * Set only in setup; the layout listener compares the current orientation against it.
     */
    private int currentOrientation;

    /**
     * Cleared by disableResize; while true, an orientation change closes the resized view.
     */
    private boolean closeOnOrientationChange = true;

    @Nullable
    private ResizeListener resizeListener;

    interface ResizeListener {
        /**
         * Notifies when resize app is closed.
         */
        void onResize(@NonNull WebView webView);
    }

    /**
     * Runs on each layout pass once attach has registered it; if the orientation was portrait at
     * setup and is landscape now, for example, it releases the view and notifies the listener.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final int nowOrientation = CommonUtils.getScreenOrientation(context);
            PMLog.debug("PMResizeView", "currentOrientation :" + currentOrientation + ", changedOrientation:" + nowOrientation);
            if (nowOrientation != currentOrientation && closeOnOrientationChange) {
                release();
                if (resizeListener != null) {
                    resizeListener.onResize(webView);
                }
            }
        }
    };

    /**
     * Installed on the web view by setBackPressEnabled(true), so a back press closes the resized
     * view the same way the close button does.
     */
    private final WebRenderingView.WebViewBackPressListener backPressListener = new WebRenderingView.WebViewBackPressListener() {
        @Override
        public void onBackPressed() {
            release();
            if (resizeListener != null) {
                resizeListener.onResize(webView);
            }
        }
    };

    ResizeView(@NonNull final Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachView(final WebView webView, final int width, final int height, final int x, final int y) {
        closeButton = CloseButtonFactory.createCloseButton(getContext());
        final LayoutParams closeButtonLParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeButtonLParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                release();
                if (resizeListener != null) {
                    resizeListener.onResize(webView);
                }
            }
        });

        contentLayout = new RelativeLayout(context);
        final LayoutParams contentViewLParam = new LayoutParams(width, height);
        // Left and top margins place the frame at x, y inside this full-size layout; with x=20,
        // y=50, width 300 and height 250 the frame spans (20,50) to (320,300).
        contentViewLParam.setMargins(x, y, Integer.MIN_VALUE, Integer.MIN_VALUE);
        final LayoutParams webViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(webView, webViewParam);
        contentLayout.addView(closeButton, closeButtonLParam);
        addView(contentLayout, contentViewLParam);

        setBackPressEnabled(true);
        setOnTouchListener(this);
        final LayoutParams lParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // container must already be set, which is why setup assigns it before calling attachView;
        // index 0 keeps this view behind existing children until attach brings it to the front.
        container.addView(this, 0, lParam);
    }

    void disableResize() {
        closeOnOrientationChange = false;
    }

    /**
     * Updates the layout of the resized content.
     * @param width Width of resized WebView.
     * @param height height of resized Webview.
     * @param x x axis for resize webview.
     * @param y y axis for resize webview.
     */
    void updateLayout(final int width, final int height, final int x, final int y) {
        // Does nothing until setup has built the content layout.
        if (contentLayout != null) {
            final LayoutParams contentViewLParam = new LayoutParams(width, height);
            contentViewLParam.setMargins(x, y, Integer.MIN_VALUE, Integer.MIN_VALUE);
            updateViewLayout(contentLayout, contentViewLParam);
        }
    }

    void setup(@NonNull final ViewGroup container,
               @NonNull final WebRenderingView webView,
               final int width,
               final int height,
               final int x,
               final int y,
               @Nullable final ResizeListener listener) {
        this.webView = webView;
        context = this.webView.getContext();
        this.container = container;
        resizeListener = listener;

        attachView(this.webView, width, height, x, y);
        // Captured after the view is attached, as the reference value for the layout listener.
        currentOrientation = CommonUtils.getScreenOrientation(context);
    }

    void setBackPressEnabled(final boolean enable) {
        // Ignored before setup, when there is no web view yet.
        if (webView != null) {
            webView.setWebViewBackPress(enable ? backPressListener : null);
        }
    }

    public void release() {
        // Only after setup: stops orientation checks, detaches the web view from the content
        // layout and clears its back-press handling.
        if (contentLayout != null && webView != null) {
            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            contentLayout.removeView(closeButton);
            contentLayout.removeView(webView);
            webView.setWebViewBackPress(null);
        }
        // Touch interception and all children are cleared even if setup never ran.
        setOnTouchListener(null);
        removeAllViews();
    }

    @Nullable
    ImageView getCloseBtn() {
        return closeButton;
    }

    /**
     * Expected after setup, so that context and currentOrientation are set when the layout
     * listener first runs.
     */
    void attach() {
        if (container != null) {
            container.bringChildToFront(this);
            container.requestFocus();
        }
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Consume all MotionEvent except for webView
        return !(v instanceof WebRenderingView);
    }
}
