/*
 * Shows investment detail rows, one item_investinfo2 row per InvestInfo2Model, laid out as three
 * columns of two labels each. getView inflates a row only when no recycled row is passed in, and
 * stores a ViewHolder in the row's tag, so the six findViewById lookups run once per row. fillView
 * sets every label on each bind, so reused rows carry nothing over from their previous item. Fixed
 * Chinese prefixes and suffixes are added here around the model's values.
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
import com.obvilor.model.InvestInfo2Model;

import java.util.ArrayList;

/**
 * Binds InvestInfo2Model rows to item_investinfo2, three columns of two labels like
 * InvestInfo1Adapter.
 */
public class InvestInfo2Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<InvestInfo2Model> mModels;

	public InvestInfo2Adapter(Context context, ArrayList<InvestInfo2Model> dataModels) {
		this.mModels = dataModels;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public InvestInfo2Model getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across changes to the list.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_investinfo2, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		InvestInfo2Model data = getItem(position);
		viewHolder.fillView(data);
		return convertView;
	}

	/**
	 * Field names follow the layout ids: left, center and right columns, with the first and second
	 * line of each.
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

		public void fillView(InvestInfo2Model data) {
			// 类型与日期
			lbl_left1.setText(data.getcXmlx());
			lbl_left2.setText(data.gettDate());
			// 金额与天数
			lbl_center1.setText("金额 " + data.getfBdje());
			lbl_center2.setText(data.getfTs() + "天");
			// 利息与本息
			lbl_right1.setText("利息 " + data.getfLx());
			// The right column shows the interest on its first line and principal plus interest on
			// its second, each after its own prefix.
			lbl_right2.setText("本息 " + data.getfBxje());
		}
	}
}
