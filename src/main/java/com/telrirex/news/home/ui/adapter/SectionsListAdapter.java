package com.telrirex.news.home.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telrirex.news.R;
import com.telrirex.news.common.ui.adapter.ReadOfflineAdapter;
import com.telrirex.news.home.dto.SectionCustomizationItem;

import java.util.List;

/**
 * Lists the home sections with a checkbox for showing each on the home feed. Rows and ids are
 * those of ReadOfflineAdapter, but the checkbox shows the item's isSelected. An id stays with its
 * item when DynamicListView swaps items, so the ids are stable.
 */
public class SectionsListAdapter extends ReadOfflineAdapter {

    public SectionsListAdapter(Context context, List<SectionCustomizationItem> objects) {
        super(context, objects);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row may be recycled from another position, so the checkbox is set on every call;
        // otherwise a reused row would keep the previous item's tick.
        View view = super.getView(position, convertView, parent);
        ((CheckBox) view.findViewById(R.id.add_section_cb)).setChecked(getItem(position).isSelected);
        return view;
    }
}
