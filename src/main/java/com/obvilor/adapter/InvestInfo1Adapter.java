/*
 * Shows a list of InvestInfo1Model records as rows built from the item_investinfo1 layout. getView
 * reuses a recycled row and its tagged ViewHolder when one is offered; otherwise it inflates a new
 * row and caches its six TextViews. fillView then lays the record's values out in left, centre and
 * right columns, two lines each. The centre column combines values rather than copying them.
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
import com.obvilor.model.InvestInfo1Model;

import java.util.ArrayList;

public class InvestInfo1Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<InvestInfo1Model> mModels;

	public InvestInfo1Adapter(Context context, ArrayList<InvestInfo1Model> dataModels) {
		this.mModels = dataModels;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public InvestInfo1Model getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id, so ids carry no meaning beyond list order.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_investinfo1, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			// The holder is stored as the tag, so the else branch can cast it back for a recycled
			// row.
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		InvestInfo1Model data = getItem(position);
		viewHolder.fillView(data);

		return convertView;
	}

	/**
	 * The six fields follow the layout's columns: left, centre and right, each with a top line and
	 * a bottom line.
	 */
	class ViewHolder {

		TextView lbl_left1, lbl_left2;
		TextView lbl_center1, lbl_center2;
		TextView lbl_right1, lbl_right2;


		public void loadViews(View convertView) {
			lbl_left1 = (TextView) convertView.findViewById(R.id.lbl_left1);
			lbl_left2 = (TextView) convertView.findViewById(R.id.lbl_left2);
			lbl_center1 = (TextView) convertView.findViewById(R.id.lbl_center1);
			lbl_center2 = (TextView) convertView.findViewById(R.id.lbl_center2);
			lbl_right1 = (TextView) convertView.findViewById(R.id.lbl_right1);
			lbl_right2 = (TextView) convertView.findViewById(R.id.lbl_right2);
		}

		public void fillView(InvestInfo1Model data) {
			lbl_left1.setText(data.getfTze());
			lbl_left2.setText(data.getMbsj());
			// fJkqx is shown with a months suffix, so 12 becomes "12个月".
			lbl_center1.setText(data.getfJkqx() + "个月");
			// The bottom centre line shows fHkcs over fJkqx. With fHkcs 3 and fJkqx 12, it reads
			// "3 / 12".
			lbl_center2.setText(data.getfHkcs() + " / " + data.getfJkqx());
			lbl_right1.setText(data.getfZlx());
			// The bottom right line shows hksj, matching the date-style value mbsj on the bottom
			// left.
			lbl_right2.setText(data.getHksj());
		}
	}
}
