/*
 * Feeds a FancyCoverFlow one card per NewsItem from a list passed in by the caller, showing the
 * item's image through the shared Volley image loader, its title and a formatted date.
 * getCoverFlowItem inflates a card only when no reusable view is given. It caches the card's child
 * views in a ViewHolder kept as the view's tag, so a recycled card skips the lookups and is only
 * refilled. getCount and getItem read the same list the caller handed in.
 */
package com.telrirex.news.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;

import java.util.List;

/**
 * Adapter class to set more videos to fancy cover flow view pager
 */
public class MoreVideoFancyAdapter extends FancyCoverFlowAdapter {

    /**
     * Held as given, not copied, so later changes the caller makes to this list show up in
     * getCount and getItem.
     */
    private List<NewsItem> mMoreVideoList;

    public MoreVideoFancyAdapter(List<NewsItem> moreVideos) {
        mMoreVideoList = moreVideos;
    }


    @Override
    public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {
        NewsItem newsItem = mMoreVideoList.get(position);
        ViewHolder viewHolder;
        // A null reusable view means the cover flow has nothing to recycle, so a new card is
        // inflated and its child views are looked up once.
        if (reuseableView == null) {
            viewHolder = new ViewHolder();
            reuseableView = LayoutInflater.from(
                    viewGroup.getContext()).inflate(R.layout.adapter_more_videos_fancy_item, viewGroup, false);

            viewHolder.imageView = (NetworkImageView) reuseableView.findViewById(R.id.image_view);
            viewHolder.videoTitleLabel = (TextView) reuseableView.findViewById(R.id.video_title_label);
            viewHolder.timeLabel = (TextView) reuseableView.findViewById(R.id.time_label);
            // Each card gets a fixed size of 280 by 190 dp in FancyCoverFlow layout params,
            // converted to pixels for the current screen.
            reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(Utility.convertDpToPixel(280, viewGroup.getContext()),
                    Utility.convertDpToPixel(190, viewGroup.getContext())));
            // The else branch below reads the holder back from this tag, so a reused view must be
            // one built by this method.
            reuseableView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) reuseableView.getTag();
        }
        // The placeholder is set on every bind, recycled or not, so a card shows it until this
        // item's image is loaded.
        viewHolder.imageView.setDefaultImageResId(R.drawable.place_holder_image);
        viewHolder.imageView.setImageUrl(newsItem.imageUrl, VolleyHelper.getInstance(viewHolder.imageView.getContext()).getImageLoader());
        viewHolder.videoTitleLabel.setText(newsItem.title);
        viewHolder.timeLabel.setText(Utility.getDateString(newsItem.timestamp));
        return reuseableView;

    }

    @Override
    public int getCount() {
        return mMoreVideoList.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return mMoreVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches an item only while the list order stays
        // the same.
        return position;
    }

    /**
     * view holder to hold the resources for each listview cell
     */
    private class ViewHolder {
        NetworkImageView imageView;
        TextView videoTitleLabel;
        TextView timeLabel;
    }
}
