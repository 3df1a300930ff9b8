/*
 * Lists topic names for a BaseAdapter-driven list with alternating row colours, and a tap on a
 * name opens that topic's detail screen. getView reuses rows through a holder kept in the view's
 * tag and rebinds the text, colour and click handler for the row's topic on each call.
 */
package com.telrirex.news.topics.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.topics.dto.TopicItem;
import com.telrirex.news.topics.ui.TopicsDetailActivity;

import java.util.List;

public class TopicsAdapter extends BaseAdapter implements Constants.BundleKeys {

    /**
     * The caller's list, read directly by getCount and getItem.
     */
    private List<TopicItem.Topics> mTopicItem;

    public TopicsAdapter(List<TopicItem.Topics> topicItem) {
        mTopicItem = topicItem;
    }

    @Override
    public int getCount() {
        return mTopicItem.size();
    }

    @Override
    public TopicItem.Topics getItem(int position) {
        return mTopicItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A row is inflated only when no recycled view is given; its holder is kept in the view's
        // tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_topic_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTopicName = (TextView) convertView.findViewById(R.id.txt_topic_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final TopicItem.Topics topic = getItem(position);
        viewHolder.mTopicName.setText(topic.title);
        // Even positions get topics_bg2 and odd ones topics_bg1, so rows 0, 1, 2 get bg2, bg1,
        // bg2.
        if (position % 2 == 0) {
            viewHolder.mTopicName.setBackgroundResource(R.color.topics_bg2);
        } else {
            viewHolder.mTopicName.setBackgroundResource(R.color.topics_bg1);
        }
        // Set again on every bind so a recycled row opens the topic now at its position, not the
        // one it first showed.
        viewHolder.mTopicName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the topic title and section page URL, with
                // from_topic_list set to true.
                Intent intent = new Intent(inflater.getContext(), TopicsDetailActivity.class);
                intent.putExtra("from_topic_list", true);
                intent.putExtra("newsTitle", topic.title);
                intent.putExtra("url", topic.sectionPageURL);
                inflater.getContext().startActivity(intent);

            }
        });


        return convertView;
    }

    public static class ViewHolder {
        TextView mTopicName;
    }
}
