/*
 * Binds a list of notification items to RecyclerView rows that show the message and a formatted
 * time, with rows alternating between white and a tinted background. Each row's holder layout
 * forwards its clicks to one listener kept in a static field. Before forwarding, it puts the row's
 * adapter position into the clicked view's tag so the listener can find the item.
 */
package com.telrirex.news.settings.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.settings.dto.NotificationHubItem;

import java.util.List;

/**
 * Adapter to consume a list of NotificationHub Item in the RecyclerView
 */

public class NotificationHubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NotificationHubItem> mNotificationList;
    /**
     * Static, so every holder of every adapter instance calls the listener passed to the most
     * recently constructed adapter.
     */
    private static View.OnClickListener mOnClickListener;

    public NotificationHubAdapter(List<NotificationHubItem> notificationList, View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        mNotificationList = notificationList;
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference rather than copied, so it must not be null, and the row
        // count is read from it each time.
        return mNotificationList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification_hub, parent, false);
        return new NotificationHubHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NotificationHubItem newsItem = mNotificationList.get(position);
        // The cast holds because onCreateViewHolder only ever creates NotificationHubHolder
        // instances.
        final NotificationHubHolder settingsHolder = (NotificationHubHolder) holder;
        settingsHolder.mTitle.setText(newsItem.message);
        try {
            // timeStamp holds a long written as text, such as "1500000000000", which is parsed
            // before formatting; a null or non-numeric value throws NumberFormatException.
            settingsHolder.mSubtitle.setText(Utility.getDateString(Long.parseLong(newsItem.timeStamp)));
        } catch (NumberFormatException e) {
            // Leave the time empty when the timestamp is missing or not a number.
            settingsHolder.mSubtitle.setText("");
        }

        // Both branches set a colour on every bind because recycled holders keep the last
        // background they had; positions 0, 2 and 4 get white, and 1, 3 and 5 get the tint.
        if (position % 2 == 0) {
            settingsHolder.mNotificationHolderView.setBackgroundColor(
                    settingsHolder.mTitle.getContext().getResources().getColor(android.R.color.white));
        } else {
            settingsHolder.mNotificationHolderView.setBackgroundColor(
                    settingsHolder.mTitle.getContext().getResources().getColor(R.color.notification_hub_bg));
        }
    }

    /**
     * View holder to bind the view with the recycler view
     */
    public static class NotificationHubHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTitle, mSubtitle;
        LinearLayout mNotificationHolderView;

        public NotificationHubHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.notification_title);
            mSubtitle = (TextView) itemView.findViewById(R.id.notification_time);
            mNotificationHolderView = (LinearLayout) itemView.findViewById(R.id.notification_holder);
            mNotificationHolderView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is stored as an Integer tag on the clicked view, and it is -1
            // (NO_POSITION) if the row's item was removed before layout caught up.
            v.setTag(getAdapterPosition());
            mOnClickListener.onClick(v);
        }

    }
}
