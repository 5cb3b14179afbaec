/*
 * Shows point records, one item_signin row per SignInModel, with a note, a time and a signed
 * amount. getView inflates a row only when no recycled row is passed in, and keeps a ViewHolder in
 * the row's tag. fillView sets the text and the colour of the amount on every bind, so a reused
 * row never keeps the previous item's sign or colour. The Context is kept to look up the red
 * colour resource.
 */
package com.obvilor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.model.SignInModel;

import java.util.ArrayList;

/**
 * Binds SignInModel point records to item_signin; points gained or spent as in FundsInfoAdapter.
 */
public class SignInAdapter extends BaseAdapter {

	/**
	 * Needed only in fillView, to resolve R.color.red.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SignInModel> mModels;

	public SignInAdapter(Context context, ArrayList<SignInModel> dataModels) {
		this.mModels = dataModels;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public SignInModel getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_signin, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		SignInModel data = getItem(position);
		viewHolder.fillView(data);
		return convertView;
	}

	class ViewHolder {

		TextView lbl_tips, lbl_time, lbl_amount;

		public void loadViews(View convertView) {
			lbl_tips = (TextView) convertView.findViewById(R.id.lbl_tips);
			lbl_time = (TextView) convertView.findViewById(R.id.lbl_time);
			lbl_amount = (TextView) convertView.findViewById(R.id.lbl_amount);
		}

		public void fillView(SignInModel data) {
			lbl_tips.setText(data.getTips());
			lbl_time.setText(data.getTimeString());
			// inout "1" 获得积分，红色 "+"；其他为使用，绿色 "-"
			if (data.getInout().equals("1")) {
				lbl_amount.setText("+" + data.getValue());
				lbl_amount.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				lbl_amount.setText("-" + data.getValue());
				lbl_amount.setTextColor(Color.parseColor("#8bcc54"));
			}
		}
	}
}
