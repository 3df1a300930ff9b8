/*
 * Shows a web view full screen in a dialog with a black, no-title, fullscreen theme, with a close
 * button over it that dismisses the dialog. dismiss notifies the DismissListener, drops it, and
 * then runs the normal dialog dismissal. A dialog recreated from saved state dismisses itself as
 * soon as it is created.
 */
package com.pubmatic.sdk.webrendering.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.adsupport.sdk.ui.CloseButtonFactory;

import java.lang.ref.WeakReference;

/**
 * A custom {@link Dialog} to render creative in fullscreen mode.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FullScreenDialog extends Dialog {

    /**
     * Held weakly so the dialog does not keep the context alive; it is read only in dismiss.
     */
    private WeakReference<Context> contextRef;

    /**
     * A listener to receive notification when dialog is dismissed.
     */
    public interface DismissListener {
        /**
         * Invoked when a dialog has been dismissed.
         */
        void onDismiss();
    }

    private DismissListener dismissListener;

    public FullScreenDialog(@NonNull Context context, @NonNull WebView webView, DismissListener dismissListener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        contextRef = new WeakReference<Context>(context);
        setDismissListener(dismissListener);

        // The web view fills the whole screen, centered, with no margins.
        FrameLayout contentView = createLayout(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
    }

    private FrameLayout createLayout(@NonNull View webView, int width, int height) {
        FrameLayout layout = new FrameLayout(webView.getContext());
        FrameLayout.LayoutParams contentViewLParam = new FrameLayout.LayoutParams(width, height);
        contentViewLParam.gravity = Gravity.CENTER;
        contentViewLParam.setMargins(0, 0, 0, 0);
        layout.addView(webView, contentViewLParam);

        ImageView imageBtn = CloseButtonFactory.createCloseButton(webView.getContext());
        // Added after the web view, so the button is drawn on top of it.
        layout.addView(imageBtn);

        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, so the listener is notified.
                dismiss();
            }
        });

        return layout;
    }

    private boolean lockOrientation;
    private Integer originalOrientation;

    private void setDismissListener(final DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        // Called before super.dismiss, so the listener runs while the dialog is still showing.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        // Both fields are only ever read here and never set, so this branch never runs.
        if (lockOrientation && originalOrientation != null) {
            final Context context = contextRef.get();

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.setRequestedOrientation(originalOrientation);
            }
        }

        // Clearing the listener means a later dismiss call does not notify it a second time.
        dismissListener = null;
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismiss when created again from a saved state
        if (savedInstanceState != null) {
            // Goes through the override, so the listener is notified here as well.
            dismiss();
        }
    }
}
