/*
 * Shows message entries, one item_serverwindow row per ServerWindowModel, with an icon chosen by
 * message type, a title and a date-time string. getView inflates a row only when no recycled row
 * is passed in, and keeps a ViewHolder in the row's tag. fillView sets the icon, title and time on
 * every bind. The list is held by reference, and getCount and getItem read it directly.
 */
package com.obvilor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.model.ServerWindowModel;

import java.util.ArrayList;

/**
 * Binds ServerWindowModel messages to item_serverwindow; the icon follows the message type.
 */
public class ServerWindowAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ServerWindowModel> mModels;

	public ServerWindowAdapter(Context context, ArrayList<ServerWindowModel> dataModels) {
		this.mModels = dataModels;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public ServerWindowModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_serverwindow, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		ServerWindowModel data = getItem(position);
		viewHolder.fillView(data);
		return convertView;
	}

	class ViewHolder {

		ImageView img_icon;
		TextView lbl_title, lbl_datetime;

		public void loadViews(View convertView) {
			img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			lbl_title = (TextView) convertView.findViewById(R.id.lbl_title);
			lbl_datetime = (TextView) convertView.findViewById(R.id.lbl_datetime);
		}

		public void fillView(ServerWindowModel data) {
			// 按消息类型显示图标：最新活动、公司公告、我的消息
			switch (data.getType()) {
			case 0:
				img_icon.setImageResource(R.drawable.img_notice1);
				break;
			case 1:
				img_icon.setImageResource(R.drawable.img_notice2);
				break;
			case 2:
				img_icon.setImageResource(R.drawable.img_notice3);
				break;
			}
			lbl_title.setText(data.getTitle());
			// The date-time text comes ready-made from the model.
			lbl_datetime.setText(data.getDateTimeString());
		}
	}
}
