/*
 * A RecyclerView adapter for the video detail list that mixes three row kinds, chosen per item:
 * YouTube rows bound by NewsViewHolder, banner ad rows, and video detail rows bound by
 * VideoDetailViewHolder. getItemViewType picks the kind from each model, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the activity, the whole list and the
 * position to the holder. The header, footer, layout manager and RecyclerView from the constructor
 * are passed on to each new player holder, and K releases any player a holder still holds. The
 * nested BannerAdViewHolder fills ad rows through bindAdView, while loadBannerAd offers a separate
 * static loading path keyed by a model's nanoTime.
 */
package com.weltavia.hindinews.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.weltavia.hindinews.R;
import com.weltavia.hindinews.activity.ActivityVideoDetail2;
import com.weltavia.hindinews.model.CommonNewsModel;
import com.weltavia.hindinews.model.home.HomeBannerAdsModel;
import com.weltavia.hindinews.utillity.AdConfig;
import com.weltavia.hindinews.view.CustomGridLayoutManager;
import com.weltavia.hindinews.view.WeltaViaTextView;
import com.weltavia.hindinews.viewholder.NewsViewHolder;
import com.weltavia.hindinews.viewholder.VideoDetailViewHolder;

import java.util.ArrayList;

public class VideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and overwritten on every bind, so it holds the last position bound, not a visible or
     * playing one.
     */
    public int bindPosition;
    private ArrayList<CommonNewsModel> newsList;
    private ActivityVideoDetail2 detailActivity;
    private View headerView;
    private View footerView;
    private CustomGridLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public VideoDetailAdapter(ArrayList<CommonNewsModel> newsList, ActivityVideoDetail2 detailActivity, View headerView, View footerView, CustomGridLayoutManager layoutManager, RecyclerView recyclerView) {
        this.newsList = newsList;
        this.detailActivity = detailActivity;
        this.headerView = headerView;
        this.footerView = footerView;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public void D(RecyclerView recyclerView) {
        Log.d("videoposition", "onAttachedToRecyclerView :- " );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPosition = position;
        // Each bind starts recyclable. The two player branches set it back to false, so only the
        // middle branch leaves a holder recyclable.
        holder.setIsRecyclable(true);

        if (holder instanceof VideoDetailViewHolder) {
            final VideoDetailViewHolder videoDetailViewHolder = (VideoDetailViewHolder) holder;

            videoDetailViewHolder.setIsRecyclable(false);
            // The holder gets the whole list plus its position rather than a single item.
            videoDetailViewHolder.bind(detailActivity, newsList, videoDetailViewHolder, position);

        } else if (holder.r() == 203) {

            CommonNewsModel model=newsList.get(position);
            BannerAdViewHolder bannerViewHolder = (BannerAdViewHolder) holder;

            // A null ads model is handled inside bindAdView, which leaves the row hidden and
            // empty.
            bannerViewHolder.bindAdView(bannerViewHolder, model.getHomeBannerAdsModel(), detailActivity);

        } else {
            final NewsViewHolder youtubeViewHolder = (NewsViewHolder) holder;

            youtubeViewHolder.setIsRecyclable(false);
            youtubeViewHolder.bind(detailActivity, newsList, youtubeViewHolder, position);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These values match getItemViewType. Any other value, including 1, builds a
        // NewsViewHolder, which gets no footer.
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_video_detail_row, parent, false);

            return new VideoDetailViewHolder(itemView, headerView, footerView, layoutManager, recyclerView);
        } else if (viewType == 203) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_banner_ads_row, parent, false);
            return new BannerAdViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.youtube_video_row, parent, false);
            return new NewsViewHolder(itemView, headerView, layoutManager, recyclerView);
        }
    }

    @Override
    public void J(RecyclerView.ViewHolder holder) {
        Log.d("videoposition", "ATTTACH :- " + holder.o());
    }

    @Override
    public void K(RecyclerView.ViewHolder holder) {
        // Player holders have their player released and the field nulled, so a later call finds
        // null and skips it. Any holder that is neither a video detail nor a banner holder is cast
        // to NewsViewHolder, and banner holders are left alone.
        if (holder instanceof VideoDetailViewHolder) {
            VideoDetailViewHolder videoDetailViewHolder = (VideoDetailViewHolder) holder;

            if(videoDetailViewHolder.videoPlayerManager!=null) {
                videoDetailViewHolder.videoPlayerManager.release();
                videoDetailViewHolder.videoPlayerManager=null;
            }
        }else if(!(holder instanceof BannerAdViewHolder)){
            NewsViewHolder newsViewHolder=(NewsViewHolder)holder;

            if(newsViewHolder.youTubePlayer !=null){
                newsViewHolder.youTubePlayer.release();
                newsViewHolder.youTubePlayer=null;
            }
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    // 1 = YouTube row, 203 = banner ad row, 2 = video detail row
    @Override
    public int getItemViewType(int position) {
        // The YouTube test comes first, so an item marked "Yes" is a YouTube row even when
        // isAdView is set. Calling equalsIgnoreCase on the literal also makes a null flag simply
        // not match.
        CommonNewsModel model = newsList.get(position);
        return "Yes".equalsIgnoreCase(model.getIsyoutube()) ? 1 :
                model.isAdView ?
                        203 :
                        2;
    }

    public static class BannerAdViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout adsLayout;

        public BannerAdViewHolder(View itemView) {
            super(itemView);
            adsLayout = itemView.findViewById(R.id.adsLayout);

            // The drawing cache is turned off for the ad container once, when the holder is
            // created.
            adsLayout.setDrawingCacheEnabled(false);
        }

        /**
         * A configured profile id of zero or less falls back to the resource integer. Otherwise
         * the configured value is narrowed to int.
         */
        private static int getProfileId(ActivityVideoDetail2 detailActivity) {
            return  AdConfig.getProfileIdValue()<=0 ? detailActivity.getResources().getInteger(R.integer.operwrap_profile_id) : (int)AdConfig.getProfileIdValue();

        }

        private static String getPublisherId(ActivityVideoDetail2 detailActivity) {
            // An empty configured publisher id falls back to the resource string.
            return  AdConfig.getPublisherIdValue().equalsIgnoreCase("") ? detailActivity.getResources().getString(R.string.operwrap_publisher_id) : AdConfig.getPublisherIdValue();

        }
        /**
         * Builds an ad view for the model's ad unit and width × height. The view only goes into
         * bannerContainer from the listener's J() callback, and it is cached by nanoTime when
         * useLocalCachingDB is set. Any exception thrown while setting up clears the container on
         * the UI thread.
         */
        public static void loadBannerAd(final HomeBannerAdsModel model, final LinearLayout bannerContainer, final WeltaViaTextView adLabel, final ActivityVideoDetail2 detailActivity, final boolean useLocalCachingDB) {


            try {
                final long nanoTime = model.getNanoTime();

                final com.google.android.gms.ads.v.b_2 publisherAdView = new com.google.android.gms.ads.v.b_2(detailActivity);
                AdSize adSize = null;

                if (model.isFulid()) {
                    adSize = new AdSize(model.getAdsWidth(), model.getAdsHeight());
                    publisherAdView.setAdSizes(adSize, AdSize.n);
                } else
                    adSize = new AdSize(model.getAdsWidth(), model.getAdsHeight());

                publisherAdView.setAdSizes(adSize);
                publisherAdView.setAdUnitId(model.getAdsid());
                Log.d("ADCODE : ",model.getAdsid());
                com.google.android.gms.ads.v.a_2.a_3 adReq = new com.google.android.gms.ads.v.a_2.a_3();


                publisherAdView.b(adReq.d());

                publisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void C() {
                        super.C();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // On failure the container is emptied and hidden. Codes 0 to 3 are logged
                        // under a named tag, and every failure logs the nanoTime.
                        if (bannerContainer != null) {
                            bannerContainer.removeAllViews();
                            bannerContainer.setVisibility(View.GONE);

                            if (0 == adError.getCode()) {
                                Log.e("errorCode", "ERROR_CODE_INTERNAL_ERROR : " + adError.getCode());
                            } else if (1 == adError.getCode()) {
                                Log.e("errorCode", "ERROR_CODE_INVALID_REQUEST : " + adError.getCode());

                            } else if (2 == adError.getCode()) {
                                Log.e("errorCode", "ERROR_CODE_NETWORK_ERROR : " + adError.getCode());

                            } else if (3 == adError.getCode()) {
                                Log.e("errorCode", "ERROR_CODE_NO_FILL : " + adError.getCode());

                            }
                            Log.d("bannerAds", "onAdFailedToLoad|nanoTime:-" + nanoTime);
                        }
                    }

                    @Override
                    public void I() {
                        super.I();
                    }

                    @Override
                    public void J() {
                        super.J();

                        // The container is emptied before the loaded view is added, so at most one
                        // ad from this path shows in it.
                        if (bannerContainer != null) {
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(publisherAdView);
                            bannerContainer.setVisibility(View.VISIBLE);
                        }
                        if (adLabel != null) {
                            adLabel.setVisibility(View.VISIBLE);
                        }

                        // An existing entry for the same nanoTime is kept, not replaced by the
                        // newer view.
                        if (useLocalCachingDB && !detailActivity.adViewsById.containsKey(nanoTime)) {
                            detailActivity.adViewsById.put(nanoTime, publisherAdView);
                            Log.d("bannerAds", "==onAdLoaded|position:-" + nanoTime);
                        }
                    }

                    @Override
                    public void M() {
                        super.M();
                    }

                });

            } catch (Exception e) {
                // Clearing is posted to the activity's UI thread rather than done on the calling
                // thread.
                detailActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerContainer != null)
                            bannerContainer.removeAllViews();
                    }
                });
            }
        }

        /**
         * Synchronized on the holder instance. The row is hidden and emptied first so a reused
         * holder shows nothing from its last ad, and a null model leaves it that way. The size and
         * ad unit come from the model, the publisher and profile ids come from the helpers above,
         * and the row becomes visible only in PobBannerListener.d.
         */
        public synchronized void bindAdView(final BannerAdViewHolder adsViewHolder, final HomeBannerAdsModel model, final ActivityVideoDetail2 detailActivity) {

            adsViewHolder.adsLayout.setVisibility(View.GONE);
            adsViewHolder.adsLayout.removeAllViews();
            adsViewHolder.adsLayout.removeAllViewsInLayout();

            if (model == null) {
                return;
            }
            Log.e("tag", "=================================isPubmaticEnabledVideo:" + AdConfig.isPubmaticEnabledVideo());

            AdSize adSize = new AdSize(model.getAdsWidth(), model.getAdsHeight());
            c.g.a.c.c.a.a_2 gamAdRequest = new c.g.a.c.c.a.a_2(detailActivity, model.getAdsid(), adSize);


            c.g.a.c.a.c_2 pubMaticBannerAd = new c.g.a.c.a.c_2(detailActivity.getApplicationContext(), getPublisherId(detailActivity), getProfileId(detailActivity), model.getAdsid(), gamAdRequest);
            // The banner view is added to the still-hidden row before f0() is called and before
            // its listener is set.
            adsViewHolder.adsLayout.addView(pubMaticBannerAd);
            pubMaticBannerAd.f0();

            // With no status view, the listener toggles only the row's container.
            pubMaticBannerAd.setListener(new PobBannerListener(adsViewHolder.adsLayout, null));
        }

        /**
         * Callbacks a, c and e only log. b empties and hides the container and logs the error
         * code, and d swaps the banner view into the container and shows it. Either field may be
         * null, and each is null-checked before use.
         */
        static class PobBannerListener extends c.g.a.c.a.c_2.a_2 {

            LinearLayout adContainer = null;
            WeltaViaTextView statusView = null;


            PobBannerListener(LinearLayout adContainer, WeltaViaTextView statusView) {
                this.adContainer = adContainer;
                this.statusView = statusView;
            }

            @Override
            public void a(c.g.a.c.a.c_2 pobBannerView) {
                Log.d("POBBannerViewListener", "Ad Closed");
            }

            @Override
            public void b(c.g.a.c.a.c_2 pobBannerView, c.g.a.b.e_2 dfpErrorEvent) {
                Log.e("POBBannerViewListener", dfpErrorEvent.toString());
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.GONE);

                    // Codes 0 to 3 get a named log line. Any other code is logged only by the
                    // toString above.
                    if (0 == dfpErrorEvent.b()) {
                        Log.e("errorCode", "ERROR_CODE_INTERNAL_ERROR : " + dfpErrorEvent.b());
                    } else if (1 == dfpErrorEvent.b()) {
                        Log.e("errorCode", "ERROR_CODE_INVALID_REQUEST : " + dfpErrorEvent.b());

                    } else if (2 == dfpErrorEvent.b()) {
                        Log.e("errorCode", "ERROR_CODE_NETWORK_ERROR : " + dfpErrorEvent.b());

                    } else if (3 == dfpErrorEvent.b()) {
                        Log.e("errorCode", "ERROR_CODE_NO_FILL : " + dfpErrorEvent.b());

                    }
                }

            }

            @Override
            public void c(c.g.a.c.a.c_2 pobBannerView) {
                Log.d("POBBannerViewListener", "Ad Opened");

            }

            @Override
            public void d(c.g.a.c.a.c_2 pobBannerView) {
                Log.d("POBBannerViewListener", "Ad Received");
                // Any exception while swapping in the view is printed and otherwise ignored,
                // leaving the container as it stood.
                try {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(pobBannerView);
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    if (statusView != null)
                        statusView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void e(c.g.a.c.a.c_2 pobBannerView) {
                Log.d("POBBannerViewListener", "App Leaving");
            }
        }
    }

}
