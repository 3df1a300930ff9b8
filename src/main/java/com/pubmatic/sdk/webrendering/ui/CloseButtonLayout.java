/*
 * Wraps a content view in a full-size frame with a close button layered above it. Tapping the
 * button sends a POB_CLOSE action intent through POBFullScreenActivity.sendIntent, tagged with the
 * renderer id under the "RendererIdentifier" extra.
 */
package com.pubmatic.sdk.webrendering.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.adsupport.sdk.ui.CloseButtonFactory;

public class CloseButtonLayout extends FrameLayout {
    private ImageView closeButton;
    /**
     * With this constructor alone no close button is created, so getCloseBtn returns null.
     */
    public CloseButtonLayout(@NonNull final Context context) {
        super(context);
    }

    /**
     * CloseButtonLayout for {@link POBFullScreenActivity}.
     * @param context context.
     * @param contentView contentView.
     */
    public CloseButtonLayout(@NonNull final Context context, @NonNull final ViewGroup contentView, final int rendererId) {
        this(context);

        final LayoutParams contentViewLParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentViewLParam.gravity = Gravity.CENTER;
        contentViewLParam.setMargins(0, 0, 0, 0);
        addView(contentView, contentViewLParam);

        closeButton = CloseButtonFactory.createCloseButton(context);
        // Added after the content view, so it is drawn above it.
        addView(closeButton);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String action = POBFullScreenActivity.Action.POB_CLOSE.name();
                final Intent intent = new Intent(action);
                // The renderer id lets a receiver tell which renderer the close request belongs
                // to.
                intent.putExtra("RendererIdentifier", rendererId);
                POBFullScreenActivity.sendIntent(context, intent);
            }
        });
    }

    /**
     * Gets the close button displayed on the layout.
     *
     * @return the close button on the layout.
     */
    public ImageView getCloseBtn() {
        return closeButton;
    }
}
