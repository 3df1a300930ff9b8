package com.telrirex.news.dailybrief.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;

import java.util.ArrayList;

/**
 * Feeds news items to a FancyCoverFlow. Each cover is a fixed square card, and stories already
 * visited are shown greyed out.
 */
public class DailyBriefNewsItemAdapter extends FancyCoverFlowAdapter {

    LayoutInflater mInflater;
    private ArrayList<NewsItem> mNewsItems;
    private Context mContext;

    public DailyBriefNewsItemAdapter(ArrayList<NewsItem> newsItems, Context ctx) {
        this.mNewsItems = newsItems;
        mContext = ctx;

    }

    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
        // This new holder is only filled on the inflate path. A recycled view replaces it with the
        // holder stored in its tag.
        ViewHolder viewHolder = new ViewHolder();
        mInflater = LayoutInflater.from(parent.getContext());

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_dailybrief_item, parent, false);
            viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.img_item_dailybrief);
            viewHolder.timeStamp = (TextView) convertView.findViewById(R.id.txt_item_timestamp);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_item_title);
            // The layout's own text colors are saved once, at inflation, so a recycled card that
            // was greyed out can be restored when it shows an unvisited item.
            viewHolder.titleColors = viewHolder.title.getTextColors();
            viewHolder.timeStampColors = viewHolder.timeStamp.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // each cover flow item gets a fixed 280dp square size

        convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(Utility.convertDpToPixel(280f, mContext), Utility.convertDpToPixel(280f, mContext)));
        String imgUrl = mNewsItems.get(position).imageUrl;
        viewHolder.imageView = loadImage(viewHolder.imageView, imgUrl);
        viewHolder.title.setText(mNewsItems.get(position).title);
        viewHolder.timeStamp.setText(Utility.getDateString(mNewsItems.get(position).timestamp));
        // Both branches must set the image filter and both text colors, because a recycled view
        // still carries the look of the item it showed before.
        if (PreferenceHelper.getInstance(viewHolder.imageView.getContext()).isVisitedNews(mNewsItems.get(position).newsID)) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 renders the image in greyscale.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            viewHolder.imageView.setColorFilter(filter);
            viewHolder.title.setTextColor(Color.parseColor("#4c4c4c"));
            viewHolder.timeStamp.setTextColor(Color.parseColor("#a3a3a3"));
        } else {
            viewHolder.imageView.clearColorFilter();
            viewHolder.title.setTextColor(viewHolder.titleColors);
            viewHolder.timeStamp.setTextColor(viewHolder.timeStampColors);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mNewsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The placeholder is set before the URL, so it shows while the image loads or if loading
     * fails. The same view that was passed in is returned.
     */
    private NetworkImageView loadImage(NetworkImageView networkImageView, String imgUrl) {

        networkImageView.setDefaultImageResId(R.drawable.img_placeholder_card_image);
        networkImageView.setImageUrl(imgUrl, VolleyHelper.getInstance(mContext).getImageLoader());
        return networkImageView;

    }

    static class ViewHolder {
        public TextView title;
        public TextView timeStamp;
        public TextView position;
        public NetworkImageView imageView;
        public ColorStateList titleColors;
        public ColorStateList timeStampColors;
    }
}
