/*
 * Shows a topic's page in a RecyclerView: row 0 is a header with the topic name, follower and
 * story counts and a follow/unfollow button, later rows are news tiles or 300 by 250 ads, and the
 * last row can be a loading footer. Every row, header and footer included, is backed by an element
 * of the caller's news list. getItemViewType picks each row's layout from its position, the total
 * count given to setTotalItemCount and the item's own view type. The follow button sends the
 * opposite of the current state to the configured subscription API, then keeps the server's answer
 * in mFollowTopic and isFollow, which later binds and clicks read. Taps on news tiles go to the
 * listener passed in, with the row position as the view's tag.
 */
package com.telrirex.news.topics.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.ui.NativeAdListener;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.home.ui.adapter.HomeAdapter;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.topics.dto.FollowTopic;
import com.telrirex.news.topics.dto.SuggestedTopic;
import com.telrirex.news.topics.manager.TopicOverviewManager;

import java.util.List;

public class TopicNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Constants.ArticleType {

    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes show once the
     * adapter is notified.
     */
    private List<NewsItem> mNewsList;
    /**
     * Receives taps on news tiles; NewsViewHolder.onClick puts the row position on the view as its
     * tag first.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * The follow value from the latest successful follow response; null until then, which leaves
     * each item's own follow flag in charge.
     */
    private String mFollowTopic = null;
    /**
     * Number of items the server reports; 0 until setTotalItemCount is called.
     */
    private int mTotalCount;
    /**
     * Follow state of the single header row, set on each header bind and on each follow response;
     * the button's click handler reads it when tapped, not when bound, to choose what to send.
     */
    private boolean isFollow;

    public TopicNewsListAdapter(List<NewsItem> newsList, View.OnClickListener listener) {
        mNewsList = newsList;
        mOnClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Each view type value maps to one layout; any type not named here, the footer included,
        // gets the progress bar layout.
        switch (HomeAdapter.NewsViewType.valueOf(viewType)) {
            case NEWS_VIEW:
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View newsView = inflater.inflate(R.layout.adapter_news_item, viewGroup, false);
                viewHolder = new NewsViewHolder(newsView);
                break;
            case NATIVE_AD_VIEW:
                LayoutInflater inflaterNativeAd = LayoutInflater.from(viewGroup.getContext());
                View viewNativeAd = inflaterNativeAd.inflate(R.layout.adapter_native_ad, viewGroup, false);
                viewHolder = new NativeAdViewHolder(viewNativeAd);
                break;
            case TOPIC_HEADER:
                LayoutInflater headerInflater = LayoutInflater.from(viewGroup.getContext());
                View topicHeaderView = headerInflater.inflate(R.layout.adapter_topic_header_item, viewGroup, false);
                viewHolder = new TopicHeaderHolder(topicHeaderView);
                break;
            default:
                LayoutInflater inflaterFooter = LayoutInflater.from(viewGroup.getContext());
                View footerView = inflaterFooter.inflate(R.layout.footer_progress_bar, viewGroup, false);
                viewHolder = new FooterView(footerView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rootHolder, int position) {
        // The item is fetched for every position, so position 0 must hold an item carrying the
        // header's data, and the footer row, when there is one, is also an element of the list.
        NewsItem newsItem = mNewsList.get(position);
        switch (HomeAdapter.NewsViewType.valueOf(getItemViewType(position))) {
            case NEWS_VIEW:
                NewsViewHolder newsViewHolder = (NewsViewHolder) rootHolder;
                int deviceWith = Utility.getDeviceWidthPixel(newsViewHolder.mRootFrame.getContext());
                // Keeps the image near a 16:9 shape: a 1080 px wide screen gives 1080 / 1.77 =
                // 610.17, cast to a 610 px maximum height.
                int height = (int) (deviceWith / 1.77);
                newsViewHolder.mImage.setMinimumWidth(deviceWith);
                newsViewHolder.mImage.setMaxHeight(height);
                newsViewHolder.mTitle.setText(newsItem.title);
                newsViewHolder.mImage.setDefaultImageResId(R.drawable.place_holder_image);
                newsViewHolder.mImage.setImageUrl(newsItem.imageUrl, VolleyHelper.getInstance(newsViewHolder.mImage.getContext()).getImageLoader());
                // The date text is set fresh on each bind before the photo case appends to it, so
                // a recycled tile never shows the suffix twice.
                newsViewHolder.mDateTime.setText(Utility.getDateString(newsItem.timestamp));
                // 2 = photo story, 3 = video story
                switch (newsItem.newsType) {
                    case PHOTO:
                        newsViewHolder.mNewsTypeIndicator.setImageResource(R.drawable.ic_camera);
                        // For a photo story with 8 images the line reads as the date followed by "
                        // | 8 Images".
                        newsViewHolder.mDateTime.setText(newsViewHolder.mDateTime.getText().toString() + " | " + newsItem.numerOfImages + " Images");
                        break;
                    case VIDEO:
                        newsViewHolder.mNewsTypeIndicator.setImageResource(R.drawable.ic_video);
                        break;
                    default:
                        // Clears any icon a recycled tile still shows from an earlier photo or
                        // video story.
                        newsViewHolder.mNewsTypeIndicator.setImageDrawable(null);
                        break;
                }

                break;
            case TOPIC_HEADER:
                final TopicHeaderHolder topicHeaderHolder = (TopicHeaderHolder) rootHolder;
                final Context context = topicHeaderHolder.itemView.getContext();
                topicHeaderHolder.mTxtTopicName.setText(newsItem.title);
                // Records the topic title through the preference helper on every header bind.
                PreferenceHelper.getInstance(context).setViewedTopic(newsItem.title);
                isFollow = newsItem.follow;
                String followTopic = newsItem.follow ? context.getResources().getString(R.string.unfollow) : context.getResources().getString(R.string.follow);
                Utility.Log("follow", newsItem.follow + " " + followTopic);
                topicHeaderHolder.mTxtFollowTopic.setText(followTopic);
                if (newsItem.follow) {
                    topicHeaderHolder.mTxtFollowTopic.setBackgroundColor(ContextCompat.getColor(context, R.color.following_background));
                } else
                    topicHeaderHolder.mTxtFollowTopic.setBackgroundColor(ContextCompat.getColor(context, R.color.follow_topic_backgroud));
                // After a follow request succeeds, mFollowTopic holds the server's answer. Here
                // that answer overrides the item's own follow flag, in isFollow and the label, so
                // a rebind does not show or send stale data. A value other than "yes" always shows
                // the follow state.
                if (!TextUtils.isEmpty(mFollowTopic)) {
                    isFollow = mFollowTopic.equalsIgnoreCase("yes");
                    if (mFollowTopic.equalsIgnoreCase("yes")) {
                        topicHeaderHolder.mTxtFollowTopic.setText(context.getResources().getString(R.string.unfollow));
                        topicHeaderHolder.mTxtFollowTopic.setBackgroundColor(ContextCompat.getColor(context, R.color.following_background));
                    } else {
                        topicHeaderHolder.mTxtFollowTopic.setText(context.getResources().getString(R.string.follow));
                        topicHeaderHolder.mTxtFollowTopic.setBackgroundColor(ContextCompat.getColor(context, R.color.follow_topic_backgroud));
                    }
                }

                topicHeaderHolder.mTxtFollower.setText(String.format(context.getResources().getString(R.string.topic_followers), newsItem.followers, newsItem.stories));
                // The bound item rides on the button as its tag, so the click handler reads the
                // topic id and title of whatever item is bound when it is tapped.
                topicHeaderHolder.mTxtFollowTopic.setTag(newsItem);
                topicHeaderHolder.mTxtFollowTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A non-empty access token counts as signed in; without one, the else
                        // branch opens the login screen and no request is sent.
                        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(context).getLoginUserAccessToken())) {

                            // Stays disabled until a callback enables it again, so repeated taps
                            // cannot send overlapping requests.
                            topicHeaderHolder.mTxtFollowTopic.setEnabled(false);
                            final NewsItem topic = (NewsItem) v.getTag();
                            // Asks for the opposite of the current state: "NO" when isFollow is
                            // true, which unfollows, and "YES" when it is false.
                            String followParam = isFollow ? "NO" : "YES";
                            String subscribeTopics = ConfigManager.getInstance().getConfiguration().customAPI.subscription;
                            TopicOverviewManager.getInstance().followTopic(context, topic.topicId, topic.title, followParam, subscribeTopics, new Response.Listener<FollowTopic>() {
                                        @Override
                                        public void onResponse(FollowTopic followTopic) {
                                            if (context != null && followTopic != null) {
                                                Utility.Log("response", followTopic.message);
                                                topicHeaderHolder.mTxtFollowTopic.setEnabled(true);
                                                // Stored in the adapter so the next bind of the
                                                // header uses the server's answer rather than the
                                                // item's flag.
                                                mFollowTopic = followTopic.follow;
                                                SuggestedTopic suggestedTopic = new SuggestedTopic();
                                                suggestedTopic.topicID = topic.topicId;
                                                suggestedTopic.title = topic.title;
                                                // The local favorite store follows the server
                                                // answer, whatever it already holds.
                                                if (!followTopic.follow.equalsIgnoreCase("yes")) {
                                                    FavoriteHelper.getInstance().removeSuggestdTopic(suggestedTopic, true);
                                                    // These casts need the header's context to be an
                                                    // Activity; any other context would throw
                                                    // ClassCastException here.
                                                    TopicOverviewManager.getInstance().sendTopicAnalyticsData((Activity) context, false, topic.title);
                                                } else {
                                                    FavoriteHelper.getInstance().addSuggetedTopic(suggestedTopic, context);
                                                    TopicOverviewManager.getInstance().sendTopicAnalyticsData((Activity) context, true, topic.title);
                                                }
                                                // isFollow, and so the label, follows the server's
                                                // follow value, as the background colour below does.
                                                if (!followTopic.follow.equalsIgnoreCase("yes")) {
                                                    isFollow = false;
                                                } else {
                                                    isFollow = true;
                                                }
                                                String followTopicTxt = isFollow ? context.getResources().getString(R.string.unfollow) : context.getResources().getString(R.string.follow);
                                                topicHeaderHolder.mTxtFollowTopic.setText(followTopicTxt);

                                                if (followTopic.follow.equalsIgnoreCase("yes")) {
                                                    topicHeaderHolder.mTxtFollowTopic.setBackgroundColor(ContextCompat.getColor(context, R.color.following_background));
                                                } else {
                                                    topicHeaderHolder.mTxtFollowTopic.setBackgroundColor(ContextCompat.getColor(context, R.color.follow_topic_backgroud));
                                                }
                                                Utility.showToastLongTime(context, followTopic.message);
                                            }
                                        }
                                    }

                                    , new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (context != null) {
                                                topicHeaderHolder.mTxtFollowTopic.setEnabled(true);
                                                // HTTP 401 means the server refused the token: the
                                                // stored token is cleared and a dialog offers to
                                                // open the login screen, while cancel only closes
                                                // the dialog.
                                                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                                    Utility.clearLoginUserAccessToken(context);
                                                    Utility.displayAlertDialogWithTwoBtn(context,
                                                            context.getString(R.string.app_name),
                                                            context.getString(R.string.login_expired_follow),
                                                            android.R.string.ok,
                                                            android.R.string.cancel,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    context.startActivity(new Intent(context, LoginActivity.class));
                                                                }
                                                            }, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            }, false);
                                                } else {
                                                    // Any other failure, including one that carries no
                                                    // network response, only shows a generic loading
                                                    // error toast.
                                                    Utility.showToast(context, context.getResources().getString(R.string.loading_error));
                                                }
                                            }

                                        }
                                    });
                        }

                        else {
                            // Passes the sign-in prompt under the "title" extra.
                            context.startActivity(new Intent(context, LoginActivity.class).putExtra("title", context.getString(R.string.sign_in_to_follow_topic)));

                        }

                    }
                });
                break;

            case NATIVE_AD_VIEW:
                NativeAdViewHolder adViewHolder = (NativeAdViewHolder) rootHolder;
                // A new ad view is built on every bind of an ad row, for the ad unit id carried by
                // the item; AdSize takes 300 and 250 as density-independent pixels.
                PublisherAdView adView = new PublisherAdView(adViewHolder.mAdContainer.getContext());
                AdSize adSize = new AdSize(300, 250);
                adView.setAdSizes(adSize);
                adView.setAdUnitId(newsItem.adID);

                // The placeholder is turned on only while the container has no child view yet; a
                // container that already holds one does not get it turned on again.
                if (adViewHolder.mAdContainer.getChildCount() <= 0)
                    adViewHolder.mPlaceHolder.setVisibility(View.VISIBLE);
                adView.setAdListener(new NativeAdListener(adViewHolder.mAdContainer, adViewHolder.mPlaceHolder, adView, newsItem.adID));
                adView.loadAd(new PublisherAdRequest.Builder().build());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, whatever the list holds there.
        if (position == 0)
            return HomeAdapter.NewsViewType.TOPIC_HEADER.getValue();
        else
            return isPositionFooter(position) ? HomeAdapter.NewsViewType.FOOTER_VIEW.getValue() : mNewsList.get(position).viewType.getValue();
    }

    private boolean isPositionFooter(int position) {
        // This is true only while more items remain on the server than are loaded, the header
        // row aside. With a total count of 0, the default value, no row is ever treated as the
        // footer.
        return mNewsList.size() - 1 < mTotalCount && position == mNewsList.size() - 1;
    }


    /**
     * Only stores the count; nothing is redrawn here, so it takes effect the next time
     * RecyclerView asks for view types.
     */
    public void setTotalItemCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mAdContainer;
        ImageView mPlaceHolder;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            mAdContainer = (LinearLayout) itemView.findViewById(R.id.ad_container);
            mPlaceHolder = (ImageView) itemView.findViewById(R.id.place_holder);
        }
    }

    /**
     * Inner rather than static so its click handler can reach the adapter's listener.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NetworkImageView mImage;
        TextView mTitle, mDateTime;
        FrameLayout mRootFrame;
        ImageView mNewsTypeIndicator;

        public NewsViewHolder(View itemView) {
            super(itemView);
            // Taps are caught on the tile's root frame, the same view later held in mRootFrame.
            itemView.findViewById(R.id.news_item_view).setOnClickListener(this);
            mImage = (NetworkImageView) itemView.findViewById(R.id.tile_image);
            mTitle = (TextView) itemView.findViewById(R.id.news_title);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
            mRootFrame = (FrameLayout) itemView.findViewById(R.id.news_item_view);
            mNewsTypeIndicator = (ImageView) itemView.findViewById(R.id.news_type_indicator);

        }

        @Override
        public void onClick(View v) {
            // The listener finds the row by this Integer tag; getAdapterPosition gives
            // RecyclerView.NO_POSITION (-1) when the holder's position is not known, so the
            // listener may receive -1.
            v.setTag(getAdapterPosition());
            mOnClickListener.onClick(v);
        }
    }

    /**
     * The follow button's handler is set in onBindViewHolder, not here, because it needs the bound
     * item and its context.
     */
    public static class TopicHeaderHolder extends RecyclerView.ViewHolder {
        NetworkImageView mImgTopic;
        TextView mTxtTopicName;
        TextView mTxtFollowTopic;
        TextView mTxtFollower;

        public TopicHeaderHolder(View itemView) {
            super(itemView);
            mImgTopic = (NetworkImageView) itemView.findViewById(R.id.img_topic);
            mTxtTopicName = (TextView) itemView.findViewById(R.id.txt_topic_name);
            mTxtFollowTopic = (TextView) itemView.findViewById(R.id.txt_follow);
            mTxtFollower = (TextView) itemView.findViewById(R.id.txt_follower);


        }
    }

    /**
     * Holds the progress bar row; onBindViewHolder has no case for it, so nothing is ever bound to
     * it.
     */
    public static class FooterView extends RecyclerView.ViewHolder {


        public FooterView(View view) {
            super(view);
        }
    }

}
