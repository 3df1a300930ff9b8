package com.telrirex.news.settings.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.settings.dto.NotificationNodes;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * it contains the code to populate the list view for notifications category.
 */

public class NotificationCategoryListAdapter extends ArrayAdapter<NotificationNodes> {

    private LayoutInflater mLayoutInflator;

    public NotificationCategoryListAdapter(Context context, List<NotificationNodes> objects) {
        // Passes 0 as the layout resource because getView inflates its own row layout and never
        // falls back to the default ArrayAdapter view.
        super(context, 0, objects);
        mLayoutInflator = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // view lookup cache stored in tag
        final ViewHolder viewHolder;
        // Only a freshly inflated row gets a new ViewHolder, so every recycled row must already
        // carry one in its tag.
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            convertView = mLayoutInflator.inflate(R.layout.adapter_notification_categories, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.notification_category_title);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.notification_category_checkbox);
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get the data item for this position
        String category = getItem(position).allAvailableNodes;
        // Lowercases all but each word's first letter, so "BREAKING NEWS" shows as "Breaking
        // News".
        category = WordUtils.capitalizeFully(category);
        // Sets the checkbox state on every bind, since a recycled row still shows the state of
        // whatever item it last held.
        viewHolder.checkBox.setChecked(getItem(position).isChecked);
        viewHolder.textView.setText(category);

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * ViewHolder, used to cache the children views for an item's layout
     */
    private static class ViewHolder {
        TextView textView;
        CheckBox checkBox;
    }
}
