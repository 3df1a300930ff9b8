/*
 * Binds each SearchResultItem in a list it shares with its owner to a row showing image, title,
 * date and a type icon. The list is held by reference, so the owner adds items and then calls
 * notifyDataSetChanged. Each row click goes to the listener given in the constructor, after the
 * row's adapter position is stored as the clicked view's tag.
 */
package com.telrirex.news.search.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.search.dto.SearchResultItem;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Constants.ArticleType {

    /**
     * Same instance as the owner's list, not a copy; getItemCount and binding always read its
     * current contents.
     */
    private List<SearchResultItem> mResultList;

    private View.OnClickListener mClickListener;

    public SearchResultsAdapter(List<SearchResultItem> list, View.OnClickListener listener) {
        mClickListener = listener;
        mResultList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_search_result_item, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResultItem item = mResultList.get(position);

        SearchViewHolder searchHolder = (SearchViewHolder) holder;
        // The placeholder is set before the URL, so NetworkImageView shows it while the image
        // loads.
        searchHolder.mImage.setDefaultImageResId(R.drawable.place_holder_search_result_item);
        searchHolder.mImage.setImageUrl(item.imageUrl,
                VolleyHelper.getInstance(searchHolder.mImage.getContext()).getImageLoader());
        searchHolder.mTitle.setText(item.title);
        searchHolder.mDateTime.setText(Utility.getDateString(item.timestamp));
        // 1: text, 2: photo gallery, 3: video
        switch (item.newsType) {
            // Recycled holders keep the last icon they showed, so STORY and unknown types must
            // clear it explicitly rather than leave it alone.
            case STORY:
                searchHolder.mNewsTypeIndicator.setImageDrawable(null);
                break;
            case PHOTO:
                searchHolder.mNewsTypeIndicator.setImageResource(R.drawable.ic_camera);
                break;
            case VIDEO:
                searchHolder.mNewsTypeIndicator.setImageResource(R.drawable.ic_video);
                break;
            default:
                searchHolder.mNewsTypeIndicator.setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }

    /**
     * Listens on the whole row view, not on a single child view.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        NetworkImageView mImage;

        TextView mTitle;

        TextView mDateTime;

        ImageView mNewsTypeIndicator;

        public SearchViewHolder(View itemView) {
            super(itemView);
            mImage = (NetworkImageView) itemView.findViewById(R.id.image);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
            mNewsTypeIndicator = (ImageView) itemView.findViewById(R.id.news_type_indicator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the data is changing.
            v.setTag(getAdapterPosition());
            // The listener reads the tag set just above to find which item was clicked.
            mClickListener.onClick(v);
        }
    }
}
