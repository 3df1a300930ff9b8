package com.pubmatic.sdk.webrendering.ui;

/**
 * Defines the callback that gets triggered to notify the view-ability status of an {@link android.view.View}.
 */
public interface ViewabilityListener {
    /**
     * Invoked whenever the visibility of the view changes.
     *
     * @param isVisible true, if the view is visible else false
     */
    void onVisibilityChanged(boolean isVisible);
}
