/*
 * Shows a paged list of NewsItem entries in a RecyclerView, mixing news tiles, ad slots and a
 * loading footer. Each entry's viewType picks its layout, except that the last entry becomes the
 * footer while fewer entries are held than the total set through setTotalItemCount.
 * onBindViewHolder builds and loads an ad for ad entries and fills tiles for news entries; the
 * footer is left as inflated. Tile clicks go through NewsViewHolder, which tags the clicked view
 * with its adapter position before calling the constructor's listener. A tapped topic label opens
 * TopicsDetailActivity.
 */
package com.telrirex.news.stories.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.telrirex.news.home.ui.adapter.HomeAdapter;
import com.telrirex.news.topics.ui.TopicsDetailActivity;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Constants.ArticleType, Constants.BundleKeys {
    private List<NewsItem> mNewsList;
    /**
     * Expected total number of entries, set by setTotalItemCount; it stays 0 until then, so no
     * footer is reported before the first call.
     */
    private int mTotalCount;
    private View.OnClickListener mOnClickListener;

    public NewsListAdapter(List<NewsItem> newsList, View.OnClickListener onClickListener) {
        mNewsList = newsList;
        mOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The int view type is mapped back to the HomeAdapter.NewsViewType enum; any type other
        // than ad or news, the footer included, gets the progress-bar layout.
        switch (HomeAdapter.NewsViewType.valueOf(viewType)) {
            case NATIVE_AD_VIEW:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_native_ad, parent, false);
                holder = new NativeAdViewHolder(view);
                break;
            case NEWS_VIEW:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_item, parent, false);
                holder = new NewsViewHolder(itemView);
                break;
            default:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_progress_bar, parent, false);
                holder = new FooterView(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched for every view type, so at the footer position this is the last entry of the
        // list, which the footer does not use.
        final NewsItem news = mNewsList.get(position);
        switch (HomeAdapter.NewsViewType.valueOf(getItemViewType(position))) {
            case NATIVE_AD_VIEW:
                NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
                PublisherAdView adView = null;
                // A new PublisherAdView is created on every bind, set to a 300 by 250 size and
                // given the entry's ad unit ID.
                adView = new PublisherAdView(viewHolder.mAdContainer.getContext());
                AdSize adSize = new AdSize(300, 250);
                adView.setAdSizes(adSize);
                adView.setAdUnitId(news.adID);
                // The placeholder image is made visible only while the container holds no child
                // view; NativeAdListener is given the container, the placeholder, the ad view and
                // the unit ID.
                if (viewHolder.mAdContainer.getChildCount() <= 0) {
                    viewHolder.mPlaceHolder.setVisibility(View.VISIBLE);
                }
                adView.setAdListener(new NativeAdListener(viewHolder.mAdContainer, viewHolder.mPlaceHolder, adView, news.adID));
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
                viewHolder.mAdContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.showToast(v.getContext(), "ads clicked");
                    }
                });
                break;
            case NEWS_VIEW:
                final NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
                int width = Utility.getDeviceWidthPixel(newsViewHolder.mRootFrame.getContext());
                // Uses the same 1.77 ratio as the favourite tiles: a 720 px wide screen gives a
                // maximum image height of (int)(720 / 1.77) = 406 px.
                int height = (int) (width / 1.77);
                newsViewHolder.mImage.setMinimumWidth(width);
                newsViewHolder.mImage.setMaxHeight(height);
                newsViewHolder.mTitle.setText(news.title);
                newsViewHolder.mImage.setDefaultImageResId(R.drawable.place_holder_image);//place holder
                newsViewHolder.mImage.setImageUrl(news.imageUrl, VolleyHelper.getInstance(newsViewHolder.mImage.getContext()).getImageLoader());
                // The topic label is hidden when the entry has no topic, so a recycled tile does
                // not keep the topic of a previous entry.
                if(null != news.topicItem){
                    newsViewHolder.mTxtTopicName.setText(news.topicItem.topicTitle);
                    newsViewHolder.mTxtTopicName.setVisibility(View.VISIBLE);
                } else {
                    newsViewHolder.mTxtTopicName.setVisibility(View.GONE);
                }
                // Opens the topic screen with the topic's title and section URL; it reads
                // news.topicItem, which is present whenever the label is visible to be tapped.
                newsViewHolder.mTxtTopicName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent topicDetailIntent = new Intent(newsViewHolder.mImage.getContext(),
                                TopicsDetailActivity.class);
                        topicDetailIntent.putExtra("from_topic_list", true);
                        topicDetailIntent.putExtra("newsTitle", news.topicItem.topicTitle);
                        topicDetailIntent.putExtra("url", news.topicItem.topiSectionUrl);
                        newsViewHolder.mImage.getContext().startActivity(topicDetailIntent);
                    }
                });
                newsViewHolder.mDateTime.setText(Utility.getDateString(news.timestamp));
                switch (news.newsType) {
                    case PHOTO:
                        newsViewHolder.mNewsTypeIndicator.setImageResource(R.drawable.ic_camera);
                        // Photo entries get the image count added after the date, for example
                        // "date | 8 Images".
                        newsViewHolder.mDateTime.setText(newsViewHolder.mDateTime.getText().toString() + " | " +
                                news.numerOfImages + " Images");
                        break;
                    case VIDEO:
                        newsViewHolder.mNewsTypeIndicator.setImageResource(R.drawable.ic_video);
                        break;
                    // Cleared for plain stories because the holder may be reused from a photo or
                    // video entry.
                    default:
                        newsViewHolder.mNewsTypeIndicator.setImageDrawable(null);
                        break;

                }
                // Footer entries match no case in this switch, so the progress layout is left as
                // inflated.
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 20 entries held and a total of 50, position 19 reports FOOTER_VIEW while
        // positions 0 to 18 use their own viewType; once all 50 are held, no footer is reported.
        return isPositionFooter(position) ?
                HomeAdapter.NewsViewType.FOOTER_VIEW.getValue() : mNewsList.get(position).viewType.getValue();
    }

    // The last list entry shows the loading footer while more items remain to be fetched.
    private boolean isPositionFooter(int position) {
        return (mNewsList.size() < mTotalCount) && (position == mNewsList.size() - 1);
    }

    /**
     * Only stores the value; it triggers no redraw, so the footer state changes on the next bind.
     */
    public void setTotalItemCount(int totalItems) {
        mTotalCount = totalItems;
    }

    public static class FooterView extends RecyclerView.ViewHolder {
        public FooterView(View itemView) {
            super(itemView);
        }
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mAdContainer;
        ImageView mPlaceHolder;
        FrameLayout mFrameAdv;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            mAdContainer = (LinearLayout) itemView.findViewById(R.id.ad_container);
            mPlaceHolder = (ImageView) itemView.findViewById(R.id.place_holder);
            mFrameAdv = (FrameLayout) itemView.findViewById(R.id.frame_adv);
        }
    }

    /**
     * Non-static so that its click handler can reach the adapter's mOnClickListener.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NetworkImageView mImage;
        TextView mTitle;
        TextView mDateTime;
        FrameLayout mRootFrame;
        ImageView mNewsTypeIndicator;
        TextView mTxtTopicName;

        public NewsViewHolder(View itemView) {
            super(itemView);
            // Only the news_item_view frame takes clicks, not the whole item view.
            itemView.findViewById(R.id.news_item_view).setOnClickListener(this);
            mImage = (NetworkImageView) itemView.findViewById(R.id.tile_image);
            mTitle = (TextView) itemView.findViewById(R.id.news_title);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
            mRootFrame = (FrameLayout) itemView.findViewById(R.id.news_item_view);
            mNewsTypeIndicator = (ImageView) itemView.findViewById(R.id.news_type_indicator);
            mTxtTopicName = (TextView) itemView.findViewById(R.id.txt_topic_name);
        }

        @Override
        public void onClick(View v) {
            // Replaces the view's tag with the current adapter position, so the listener reads a
            // position, not an item, from the tag.
            v.setTag(getAdapterPosition());
            mOnClickListener.onClick(v);
        }
    }

}
