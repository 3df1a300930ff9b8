/*
 * Shows the flat NewsItem list as story cards and ad slots in a RecyclerView. Each item's viewType
 * chooses its row: getItemViewType returns the enum's int, and NewsViewType.valueOf maps it back
 * when creating and binding holders. Story holders send clicks on the card and on "view all" to
 * the listener from the constructor, with the adapter position set as the view's tag. Ad rows
 * build and load a new PublisherAdView on every bind. The list is the caller's own and is read
 * directly, so the caller must notify after changing it.
 */
package com.telrirex.news.home.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.NativeAdListener;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Constants.ArticleType {

    /**
     * Static, so one listener serves all adapter instances and each new adapter replaces it; the
     * static holder classes reach it through this field.
     */
    private static View.OnClickListener mOnClickListener;
    private List<NewsItem> mNewsList;

    /**
     * The int values serve as RecyclerView view type ids and must stay distinct, since valueOf
     * returns the first match.
     */
    public enum NewsViewType {
        NEWS_VIEW(0),
        NATIVE_AD_VIEW(1),
        FOOTER_VIEW(2),
        TOPIC_HEADER(3);

        private final int value;

        private NewsViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants; returns null when no value matches.
         */
        public static NewsViewType valueOf(int value) {
            for (NewsViewType type : NewsViewType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public HomeAdapter(List<NewsItem> newsList, View.OnClickListener listener) {
        mOnClickListener = listener;
        mNewsList = newsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;
        switch (NewsViewType.valueOf(viewType)) {
            case NEWS_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_item, parent, false);
                holder = new NewsViewHolder(view);
                break;

            case NATIVE_AD_VIEW:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_native_ad, parent, false);
                holder = new NativeAdViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsItem item = mNewsList.get(position);
        switch (NewsViewType.valueOf(getItemViewType(position))) {

            case NEWS_VIEW:
                NewsViewHolder newsHolder = (NewsViewHolder) holder;
                int deviceWidth = Utility.getDeviceWidthPixel(newsHolder.mFrameContainer.getContext());
                // Caps the image near a 16:9 ratio: a width of 1080 pixels gives 1080 / 1.77 =
                // 610.17, cast to 610.
                int maxHeight = (int) (deviceWidth / 1.77);
                newsHolder.mFrameContainer.setMinimumWidth(deviceWidth);
                newsHolder.mImage.setMaxHeight(maxHeight);
                newsHolder.mTitle.setText(item.title);
                newsHolder.mDateTime.setText(Utility.getDateString(item.timestamp));
                // Use of Volley
                newsHolder.mImage.setDefaultImageResId(R.drawable.place_holder_image);
                newsHolder.mImage.setImageUrl(item.imageUrl, VolleyHelper.getInstance(newsHolder.mImage.getContext()).getImageLoader());

                // Only the first story of a section has a sectionName, so only that row shows the
                // header.
                if (!TextUtils.isEmpty(item.sectionName)) {
                    newsHolder.mSectionView.setVisibility(View.VISIBLE);
                    newsHolder.mSectionName.setText(item.sectionName);
                } else {
                    newsHolder.mSectionView.setVisibility(View.GONE);
                }

                if (item.isViewAll) {
                    newsHolder.mViewAll.setVisibility(View.VISIBLE);
                } else {
                    newsHolder.mViewAll.setVisibility(View.GONE);
                }

                // A photo shows a camera icon and adds the image count to the date text; a video
                // shows a video icon.
                switch (item.newsType) {
                    case PHOTO:
                        newsHolder.mNewsTypeIndicator.setImageResource(R.drawable.ic_camera);
                        newsHolder.mDateTime.setText(newsHolder.mDateTime.getText().toString() + " | " + item.numerOfImages + " Image");
                        break;

                    case VIDEO:
                        newsHolder.mNewsTypeIndicator.setImageResource(R.drawable.ic_video);
                        break;

                    default:
                        // Clearing the icon stops a recycled holder from keeping the previous
                        // item's camera or video icon.
                        newsHolder.mNewsTypeIndicator.setImageDrawable(null);
                        break;
                }

                break;

            case NATIVE_AD_VIEW:

                NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
                // A new 300x250 ad view is built on each bind; NativeAdListener receives the
                // container, placeholder, view and ad id.
                PublisherAdView adView = new PublisherAdView(adHolder.mAdContainer.getContext());
                AdSize adSize = new AdSize(300, 250);
                adView.setAdSizes(adSize);
                adView.setAdUnitId(item.adID);
                // The placeholder is made visible only while the container has no children.
                if (adHolder.mAdContainer.getChildCount() <= 0) {
                    adHolder.mPlaceHolder.setVisibility(View.VISIBLE);
                }

                adView.setAdListener(new NativeAdListener(adHolder.mAdContainer, adHolder.mPlaceHolder, adView, item.adID));
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                adView.loadAd(adRequest);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item needs a non-null viewType, or this throws a NullPointerException.
        return mNewsList.get(position).viewType.getValue();
    }

    /**
     * Binds a story card; the card and the "view all" view both call this holder's onClick.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTitle, mSectionName, mDateTime;
        NetworkImageView mImage;
        View mNewsView, mViewAll, mSectionView;
        ImageView mNewsTypeIndicator;
        FrameLayout mFrameContainer;

        public NewsViewHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.news_title);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
            mImage = (NetworkImageView) itemView.findViewById(R.id.tile_image);
            mSectionName = (TextView) itemView.findViewById(R.id.section_name);
            mSectionView = itemView.findViewById(R.id.section_container);
            mNewsView = itemView.findViewById(R.id.news_item_view);
            mViewAll = itemView.findViewById(R.id.view_all);
            mNewsTypeIndicator = (ImageView) itemView.findViewById(R.id.news_type_indicator);
            mFrameContainer = (FrameLayout) itemView.findViewById(R.id.news_item_view);

            // Set the section name theme based color
            Utility.setTextColor(mSectionName);

            // Both views share one handler; the fragment tells them apart by view id.
            mViewAll.setOnClickListener(this);
            mNewsView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the row's position at click time, which the fragment casts back to
            // int.
            v.setTag(getAdapterPosition());
            mOnClickListener.onClick(v);
        }
    }

    /**
     * Holds the container that ad views are placed in and the image shown until one appears.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mAdContainer;
        ImageView mPlaceHolder;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            mAdContainer = (LinearLayout) itemView.findViewById(R.id.ad_container);
            mPlaceHolder = (ImageView) itemView.findViewById(R.id.place_holder);
        }
    }
}
