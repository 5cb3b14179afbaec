/*
 * Feeds a list of name strings to an AdapterView, one row per string, using the platform's
 * simple_list_item_1 layout. getView reuses recycled rows and keeps each row's TextView in its
 * tag, so findViewById runs only once per inflated row.
 */
package com.obvilor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Province or city names for SelCity, one plain text row each (the platform's
 * simple_list_item_1).
 */
public class AreaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> mModels;

	public AreaAdapter(Context context, ArrayList<String> dataModels) {
		this.mModels = dataModels;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public String getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView lbl_name;
		// A null convertView means a new row is needed; otherwise the tag stored below already
		// holds the TextView, so both branches must store and read the same type.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
			lbl_name = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(lbl_name);
		} else
			lbl_name = (TextView) convertView.getTag();

		lbl_name.setText(getItem(position));
		return convertView;
	}
}
