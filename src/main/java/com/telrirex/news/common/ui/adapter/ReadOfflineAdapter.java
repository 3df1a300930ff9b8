/*
 * List adapter for choosing sections to read offline: each row shows a section title and a
 * checkbox reflecting that item's isOfflineCategorySelected flag. Item ids come from a
 * title-to-index map built once in the constructor, and rows are recycled through a tag-stored
 * ViewHolder.
 */
package com.telrirex.news.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.home.dto.SectionCustomizationItem;

import java.util.HashMap;
import java.util.List;

public class ReadOfflineAdapter extends ArrayAdapter<SectionCustomizationItem> {

	private static class ViewHolder {
		TextView sectionName;
		CheckBox checkBox;
	}
	/**
	 * Filled in the constructor with each title's index in the initial list; when titles repeat,
	 * the later index wins.
	 */
	HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	private LayoutInflater mInflater;
	final int INVALID_ID = -1;

	public ReadOfflineAdapter(Context context, List<SectionCustomizationItem> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		for (int i = 0; i < objects.size(); ++i) {
			mIdMap.put(objects.get(i).title, i);
		}
	}

	@Override
	public long getItemId(int position) {
		// For titles [A, B], getItemId(1) looks up "B" and returns 1; a position outside the map's
		// size returns INVALID_ID (-1).
		if (position >= 0 && position < mIdMap.size()) {
			String title = getItem(position).title;
			return mIdMap.get(title);
		}
		return INVALID_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_read_offline, parent, false);
			holder = new ViewHolder();
			holder.sectionName = (TextView) convertView.findViewById(R.id.news_section_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.add_section_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sectionName.setText(getItem(position).title);
		// The checkbox state is set on every bind, because a recycled row still carries the
		// previous item's check state.
		holder.checkBox.setChecked(getItem(position).isOfflineCategorySelected);
		
		return convertView;
	}
}
