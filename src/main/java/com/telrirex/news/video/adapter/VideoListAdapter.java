/*
 * Binds a list of NewsItem objects into RecyclerView rows showing an image, a title and a
 * formatted date, and reports row taps to a single caller-supplied click listener.
 * onCreateViewHolder inflates a row and wraps it in VideoViewHolder, which looks up its child
 * views once and registers itself as the click handler of the row's item view. onBindViewHolder
 * then fills those views for a position. On a tap, the holder writes the adapter position into the
 * tapped view's tag before passing the view on, so the listener reads the position from getTag.
 */
package com.telrirex.news.video.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;

import java.util.List;

/**
 * Adapter to show list of news video
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Held by reference, so getItemCount and binding see the caller's list as it is when they run.
     */
    private List<NewsItem> mVideoList;
    private View.OnClickListener mOnItemClickListener;

    public VideoListAdapter(List<NewsItem> newsItems, View.OnClickListener onItemClickListener) {
        mVideoList = newsItems;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.adapter_video_item, viewGroup, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsItem newsItem = mVideoList.get(position);
        // The cast holds because onCreateViewHolder only ever returns a VideoViewHolder.
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        viewHolder.mImage.setDefaultImageResId(R.drawable.place_holder_image);
        viewHolder.mImage.setImageUrl(newsItem.imageUrl, VolleyHelper
                .getInstance(viewHolder.mImage.getContext()).getImageLoader());
        viewHolder.mTitle.setText(newsItem.title);
        viewHolder.mDateTime.setText(Utility.getDateString(newsItem.timestamp));
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        NetworkImageView mImage;
        TextView mTitle;
        TextView mDateTime;

        public VideoViewHolder(View view) {
            super(view);
            mImage = (NetworkImageView) view.findViewById(R.id.image_view);
            mTitle = (TextView) view.findViewById(R.id.video_title_label);
            mDateTime = (TextView) view.findViewById(R.id.time_label);
            // The holder handles clicks on this view itself; onClick below forwards them to the
            // adapter's listener.
            view.findViewById(R.id.video_list_item_view).setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at tap time rather than the one it was
            // bound with; during a removal it can be RecyclerView.NO_POSITION (-1), which is
            // passed on as is.
            v.setTag(getAdapterPosition());
            mOnItemClickListener.onClick(v);
        }
    }
}
