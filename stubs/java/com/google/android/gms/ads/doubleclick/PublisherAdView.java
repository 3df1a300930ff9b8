// Stand-in for the Google Mobile Ads SDK's PublisherAdView: a plain grey box of the first ad
// size that shows the word "Ad" once loaded. loadAd reports onAdLoaded to the listener on the
// main looper (onAdFailedToLoad(1), an invalid request, when no ad unit id is set); a tap on the
// box reports onAdOpened.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdSize[] mAdSizes = {AdSize.SMART_BANNER};
    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        setTextColor(Color.rgb(0x44, 0x44, 0x44));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                }
            }
        });
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * The request is ignored, and a missing ad unit id gives failure code 1 here, where the SDK's
     * loadAd throws IllegalStateException.
     */
    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAdUnitId)) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                setText("Ad");
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        AdSize size = mAdSizes[0];
        int width = size.getWidth() == AdSize.FULL_WIDTH
                ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(size.getWidth() * density);
        int height = Math.round(size.getHeight() * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
