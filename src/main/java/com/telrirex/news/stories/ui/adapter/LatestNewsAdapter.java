/*
 * Feeds news cards to a FancyCoverFlow carousel from a list of NewsItem objects. getCoverFlowItem
 * inflates a card only when no reusable view is offered, and keeps its child views in a ViewHolder
 * stored as the view's tag. It then binds the image, title, HTML summary and date for the
 * position. Cards whose story PreferenceHelper reports as visited are greyed out. All other cards
 * are reset to their normal colours, so a recycled card does not keep the grey look.
 */
package com.telrirex.news.stories.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;

import java.util.List;

public class LatestNewsAdapter extends FancyCoverFlowAdapter {

    /**
     * Kept by reference; getCount and getCoverFlowItem read it directly, without a copy.
     */
    private List<NewsItem> mLatestNewsList;

    public LatestNewsAdapter(List<NewsItem> latestNewsList) {
        mLatestNewsList = latestNewsList;
    }

    @Override
    public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {

        ViewHolder viewHolder = new ViewHolder();
        if (reuseableView == null) {

            reuseableView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_latest_news_new, viewGroup, false);
            viewHolder.imageView = (NetworkImageView) reuseableView.findViewById(R.id.img_item_dailybrief);
            viewHolder.timeStamp = (TextView) reuseableView.findViewById(R.id.txt_item_timestamp);
            // Captures the timestamp colours from the freshly inflated layout, before any greying,
            // so the unvisited branch can put them back later.
            viewHolder.timeStampColors = viewHolder.timeStamp.getTextColors();
            viewHolder.title = (TextView) reuseableView.findViewById(R.id.txt_item_title);
            viewHolder.summary = (TextView) reuseableView.findViewById(R.id.txt_description);
            viewHolder.linearLayout = (LinearLayout)reuseableView.findViewById(R.id.linear_item_views);
            reuseableView.setTag(viewHolder);
            // The font is loaded from assets only when a card is first inflated; reused cards keep
            // the typeface already set on them.
            Typeface typeface = Typeface.createFromAsset(viewGroup.getContext().getAssets(), "fonts/Lato-Bold.ttf");
            viewHolder.summary.setTypeface(typeface);
        } else {
            viewHolder = (ViewHolder) reuseableView.getTag();
        }


        // Every card is set to 280 by 340 dp, converted to pixels for the current screen on each
        // bind.
        reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(Utility.convertDpToPixel(280, viewGroup.getContext()), Utility.convertDpToPixel(340, viewGroup.getContext())));

        NewsItem newsItem = mLatestNewsList.get(position);
        viewHolder.imageView.setDefaultImageResId(R.drawable.img_placeholder_card_image);//place holder
        viewHolder.imageView.setImageUrl(newsItem.imageUrl, VolleyHelper.getInstance(viewGroup.getContext()).getImageLoader());
        viewHolder.title.setText(newsItem.title);
        // The summary holds HTML markup, so it is parsed into styled text rather than shown raw.
        viewHolder.summary.setText(Html.fromHtml(newsItem.summary));
        viewHolder.timeStamp.setText(Utility.getDateString(newsItem.timestamp));
        // Visited stories are greyed out by full desaturation and muted text colours. A reused
        // view bound to an unvisited story gets the layout's colours back.
        if (PreferenceHelper.getInstance(viewHolder.imageView.getContext()).isVisitedNews(newsItem.newsID)) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            viewHolder.imageView.setColorFilter(filter);
            viewHolder.title.setTextColor(Color.parseColor("#585858"));
            viewHolder.summary.setTextColor(Color.parseColor("#77808c"));
            viewHolder.timeStamp.setTextColor(Color.parseColor("#ababab"));
        } else {
            viewHolder.imageView.clearColorFilter();
            viewHolder.title.setTextColor(viewGroup.getResources().getColor(R.color.black));
            viewHolder.summary.setTextColor(viewGroup.getResources().getColor(R.color.black));
            viewHolder.timeStamp.setTextColor(viewHolder.timeStampColors);
        }
        return reuseableView;
    }

    @Override
    public int getCount() {
        return mLatestNewsList.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object or id is exposed: every position reports null and 0, and the data is
        // reached only through getCoverFlowItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    static class ViewHolder {
        NetworkImageView imageView;
        LinearLayout linearLayout;
        TextView timeStamp;
        /**
         * The timestamp's colours as inflated, used to undo the grey of a visited story.
         */
        ColorStateList timeStampColors;
        TextView summary;
        TextView title;
    }
}
