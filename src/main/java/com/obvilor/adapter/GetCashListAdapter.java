/*
 * Shows withdrawal records, one item_getcash_list row per GetCashListModel: bank, status, amount,
 * amount credited, service charge and formatted date. getView inflates a row only when no recycled
 * row is passed in, keeps a ViewHolder in the row's tag, and fillView rewrites all six labels for
 * the current item. Because of that, a reused row never shows text left over from its previous
 * item. The list is held by reference, and getCount and getItem read it directly.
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
import com.obvilor.model.GetCashListModel;

import java.util.ArrayList;

/**
 * Binds GetCashListModel withdrawal records to item_getcash_list. The status text is shown as
 * the server sends it.
 */
public class GetCashListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<GetCashListModel> mModels;

	public GetCashListAdapter(Context context, ArrayList<GetCashListModel> dataModels) {
		this.mModels = dataModels;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public GetCashListModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items are inserted or
		// removed in front of it.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_getcash_list, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		GetCashListModel data = getItem(position);
		viewHolder.fillView(data);
		return convertView;
	}

	/**
	 * loadViews runs once per inflated row and fillView on every bind; each field reads the view
	 * with the same id in item_getcash_list.
	 */
	class ViewHolder {

		TextView lbl_bank, lbl_status, lbl_amount;
		TextView lbl_toamount, lbl_fei, lbl_date;

		public void loadViews(View convertView) {
			lbl_bank = (TextView) convertView.findViewById(R.id.lbl_bank);
			lbl_status = (TextView) convertView.findViewById(R.id.lbl_status);
			lbl_amount = (TextView) convertView.findViewById(R.id.lbl_amount);
			lbl_toamount = (TextView) convertView.findViewById(R.id.lbl_toamount);
			lbl_fei = (TextView) convertView.findViewById(R.id.lbl_fei);
			lbl_date = (TextView) convertView.findViewById(R.id.lbl_date);
		}

		public void fillView(GetCashListModel data) {
			lbl_bank.setText(data.getBankName());
			lbl_status.setText(data.getStatus());
			lbl_amount.setText(data.getAmount());
			lbl_toamount.setText(data.getIntoAccountAmount());
			lbl_fei.setText(data.getServiceCharge());
			// The formatted date string comes from the model; nothing here formats it.
			lbl_date.setText(data.getDateTimeFormatDateTimeString());
		}
	}
}
