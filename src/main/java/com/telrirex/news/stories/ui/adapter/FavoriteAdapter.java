/*
 * Binds a list of saved items of any BaseItem subtype into news tiles for a RecyclerView and
 * passes row clicks on to a listener supplied by the caller. onBindViewHolder fills a NewsHolder
 * from the item at that position. It sizes the image from the device width and marks photo and
 * video items with an icon. It then stores the item and its position on the row view as tags. The
 * adapter is each row's click listener and forwards the clicked view unchanged, so the outer
 * listener reads those tags to learn what was tapped.
 */
package com.telrirex.news.stories.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.BaseItem;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.NewsHolder> implements Constants.ArticleType, View.OnClickListener {
    /**
     * Held by reference, not copied, so after changing the list the caller must call the usual
     * RecyclerView notify methods for the rows to follow.
     */
    List<? extends BaseItem> mNewsList;
    private View.OnClickListener mOnClickListener;

    public FavoriteAdapter(List<? extends BaseItem> newsList, View.OnClickListener onClickListener) {
        mNewsList = newsList;
        mOnClickListener = onClickListener;
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_item, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        BaseItem news = mNewsList.get(position);
        int width = Utility.getDeviceWidthPixel(holder.mRootFrame.getContext());
        // Keeps a 1.77:1 frame; on a 1080 px wide screen the image's maximum height is (int)(1080
        // / 1.77) = 610 px.
        int height = (int) (width / 1.77);
        holder.mImage.setMinimumWidth(width);
        holder.mImage.setMaxHeight(height);
        holder.mTitle.setText(news.getNewsTitle());
        holder.mImage.setDefaultImageResId(R.drawable.place_holder_image);//place holder
        holder.mImage.setImageUrl(news.getImageUrl(), VolleyHelper.getInstance(holder.mImage.getContext()).getImageLoader());
        holder.mDateTime.setText(Utility.getDateString(news.getNewsTimeStamp()));
        switch (news.getNewsType()) {
            case PHOTO:
                holder.mNewsTypeIndicator.setImageResource(R.drawable.ic_camera);
                // Photo items get the image count added after the date, for example "date | 12
                // Images".
                holder.mDateTime.setText(holder.mDateTime.getText().toString() + " | " + news.getNumberOfImage() + " Images");
                break;
            case VIDEO:
                holder.mNewsTypeIndicator.setImageResource(R.drawable.ic_video);
                break;
            // Cleared explicitly because a recycled holder may still show the icon of the item it
            // held before.
            default:
                holder.mNewsTypeIndicator.setImageDrawable(null);
                break;

        }
        // The plain tag carries the item itself and the layout-id key carries the position, so the
        // click receiver can read both from the view.
        holder.itemView.setTag(news);
        holder.itemView.setTag(R.layout.adapter_news_item, position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    public static class NewsHolder extends RecyclerView.ViewHolder {
        NetworkImageView mImage;
        TextView mTitle;
        TextView mDateTime;
        FrameLayout mRootFrame;
        ImageView mNewsTypeIndicator;

        public NewsHolder(View itemView) {
            super(itemView);
            mImage = (NetworkImageView) itemView.findViewById(R.id.tile_image);
            mTitle = (TextView) itemView.findViewById(R.id.news_title);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
            mRootFrame = (FrameLayout) itemView.findViewById(R.id.news_item_view);
            mNewsTypeIndicator = (ImageView) itemView.findViewById(R.id.news_type_indicator);
        }
    }

    @Override
    public void onClick(View v) {
        mOnClickListener.onClick(v);
    }
}
