/*
 * Shows related stories as tiles in a RecyclerView and reports a tapped tile to the hosting
 * screen. The constructor uses the given Context both to get the inflater and as the click
 * listener, so the context must implement ReleatedItemClickListener. On a tap the whole related
 * list is converted into NewsItem objects and wrapped in a News. The receiver gets that News
 * together with the tapped position.
 */
package com.telrirex.news.stories.ui.adapter;

import android.content.Context;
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
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.dto.NewsDetailItem;

import java.util.ArrayList;
import java.util.List;

public class ReleatedNewsAdapter extends RecyclerView.Adapter<ReleatedNewsAdapter.TileHolder> {

    private List<NewsDetailItem.ReleatedNews> mReleatedNewsList;
    private ReleatedItemClickListener mReleatedItemClickListener;
    private LayoutInflater mInflater;

    public ReleatedNewsAdapter(Context context, List<NewsDetailItem.ReleatedNews> releatedNewsList) {
        mInflater = LayoutInflater.from(context);
        mReleatedNewsList = releatedNewsList;
        // Any context that does not implement the interface fails here with a ClassCastException.
        mReleatedItemClickListener = (ReleatedItemClickListener) context;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_releated_news_item, parent, false);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, final int position) {
        NewsDetailItem.ReleatedNews relatedNews = mReleatedNewsList.get(position);
        // Dates use the related-news format rather than the getDateString format used by the other
        // news lists.
        holder.mTxtTime.setText(Utility.getReleatedNewsFormattedDate(relatedNews.timestamp));
        holder.mTxtTitle.setText(relatedNews.title);
        holder.mRelatedNewsImg.setDefaultImageResId(R.drawable.img_placeholder_card_image);//place holder
        // The image loader comes from the inflater's context, which is the context given to the
        // constructor.
        holder.mRelatedNewsImg.setImageUrl(relatedNews.imageUrl, VolleyHelper.getInstance(mInflater.getContext()).getImageLoader());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mReleatedItemClickListener != null) {
                    News news = new News();
                    // Rebuilt on every tap and carries only type, ID, title and timestamp; the
                    // image URL and any other fields are not copied.
                    List<NewsItem> newsItemList = new ArrayList<NewsItem>();
                    for (NewsDetailItem.ReleatedNews item : mReleatedNewsList) {
                        NewsItem newsItem = new NewsItem();
                        newsItem.newsType = item.newsType;
                        newsItem.newsID = item.newsID;
                        newsItem.title = item.title;
                        newsItem.timestamp = item.timestamp;
                        newsItemList.add(newsItem);
                    }
                    news.news = newsItemList;
                    // position was captured when this row was bound, and it lines up with the
                    // rebuilt list because both follow the order of mReleatedNewsList.
                    mReleatedItemClickListener.onReleatedItemClick(news, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReleatedNewsList.size();
    }

    public static class TileHolder extends RecyclerView.ViewHolder {
        private TextView mTxtTitle;
        private TextView mTxtTime;
        private NetworkImageView mRelatedNewsImg;

        public TileHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            mTxtTime = (TextView) itemView.findViewById(R.id.txt_time);
            mRelatedNewsImg = (NetworkImageView) itemView.findViewById(R.id.related_news_image);
        }
    }

    /**
     * Implemented by the context passed to the constructor; it receives the converted list and the
     * index of the tapped item within it.
     */
    public interface ReleatedItemClickListener {
        void onReleatedItemClick(News news, int position);
    }
}
