package com.telrirex.news.stories.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrirex.news.common.dto.NavigationItem;

import java.util.List;

/**
 * Lists the states of the states page, one title a row.
 */
public class StatesListAdapter extends ArrayAdapter<NavigationItem> {

    public StatesListAdapter(Context context, List<NavigationItem> objects) {
        // The root of simple_list_item_1 is a single TextView, which is why getView can cast it.
        // The row shows the item's title rather than its toString().
        super(context, android.R.layout.simple_list_item_1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates the row without attaching it, so a null parent is allowed.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(getItem(position).title);
        return textView;
    }
}
