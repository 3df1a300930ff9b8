// Stand-in for the Google Mobile Ads SDK's AdSize: an ad slot's size in dp.
package com.google.android.gms.ads;

/**
 * Here SMART_BANNER is always 50 dp high; the SDK's smart banner height follows screen height.
 */
public final class AdSize {

    /** A width that fills the ad view's parent. */
    public static final int FULL_WIDTH = -1;

    /** A banner as wide as its parent and 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
