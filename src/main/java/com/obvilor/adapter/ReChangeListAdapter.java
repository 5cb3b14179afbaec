/*
 * Shows recharge records, one item_rechang_list row per ReChangeListModel, with the recharge
 * method, status, amount and formatted date. getView inflates a row only when no recycled row is
 * passed in, and keeps a ViewHolder in the row's tag. fillView then sets all four labels for the
 * current item, so a reused row keeps nothing from before. The list is held by reference, and
 * getCount and getItem read it directly.
 */
package com.obvilor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.model.ReChangeListModel;

import java.util.ArrayList;

/**
 * Binds ReChangeListModel recharge records to item_rechang_list. The status text is shown as the
 * server sends it.
 */
public class ReChangeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ReChangeListModel> mModels;

	public ReChangeListAdapter(Context context, ArrayList<ReChangeListModel> dataModels) {
		this.mModels = dataModels;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public ReChangeListModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id shifts when rows are inserted or removed
		// before it.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_rechang_list, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		ReChangeListModel data = getItem(position);
		viewHolder.fillView(data);
		return convertView;
	}

	/**
	 * loadViews caches the four labels once per inflated row; fillView runs on every bind.
	 */
	class ViewHolder {

		TextView lbl_type, lbl_status, lbl_amount, lbl_date;

		public void loadViews(View convertView) {
			lbl_type = (TextView) convertView.findViewById(R.id.lbl_type);
			lbl_status = (TextView) convertView.findViewById(R.id.lbl_status);
			lbl_amount = (TextView) convertView.findViewById(R.id.lbl_amount);
			lbl_date = (TextView) convertView.findViewById(R.id.lbl_date);
		}

		public void fillView(ReChangeListModel data) {
			// The type label shows the recharge method as the model supplies it.
			lbl_type.setText(data.getRechargeWay());
			lbl_status.setText(data.getStatus());
			lbl_amount.setText(data.getAmount());
			lbl_date.setText(data.getDateTimeFormatDateTimeString());
		}
	}
}
