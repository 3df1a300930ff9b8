/*
 * Shows suggestion strings from lists copied in the constructor, using SimpleCursorAdapter's flow
 * for creating and binding rows. The row count comes from mFilteredList. bindView takes each row's
 * text from that list by cursor position, not from cursor columns, so the cursor must have at
 * least as many rows as the list.
 */
package com.telrirex.news.search.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telrirex.news.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends SimpleCursorAdapter {

    private List<String> mOriginalList;

    private List<String> mFilteredList;

    private int mLayout;

    private LayoutInflater mLayoutInflater;

    public SearchSuggestionAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to,
            int flags, List<String> textList) {
        super(ctx, layout, c, from, to, flags);
        mLayout = layout;
        mLayoutInflater = LayoutInflater.from(ctx);
        // Both lists are filled by copying, so later changes to textList do not reach the adapter.
        mFilteredList = new ArrayList<String>();
        mOriginalList = new ArrayList<String>();
        mFilteredList.addAll(textList);
        mOriginalList.addAll(textList);
    }

    @Override
    public int getCount() {
        // This overrides the cursor's row count, so the list alone decides how many rows are
        // shown.
        return mFilteredList.size();
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(mLayout, parent, false);
        // The holder is kept in the view's tag, so bindView can reuse the looked-up TextView on
        // recycled rows.
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View v, Context ctx, Cursor c) {
        // The cursor's position is used only as an index into mFilteredList; the cursor's data is
        // never read.
        String sText = mFilteredList.get(c.getPosition());
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        viewHolder.textView.setText(sText);
    }

    private class ViewHolder {

        TextView textView;

        ViewHolder(View v) {
            textView = (TextView) v.findViewById(R.id.suggestion_text);
        }
    }

}
