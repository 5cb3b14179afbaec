/*
 * Shows a list of QXXZModel options as rows built from the item_qxxz layout. Each row gets the
 * option's tip, a rate line and a queue-count line. A selection image is shown only for options
 * whose isSel is true. getView reuses a recycled row and takes back its ViewHolder from the tag,
 * or else inflates a new row and caches its views. The caller's list is used directly, with no
 * copy.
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
import com.obvilor.model.QXXZModel;

import java.util.ArrayList;

public class QXXZAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<QXXZModel> mModels;

	public QXXZAdapter(Context context, ArrayList<QXXZModel> dataModels) {
		this.mModels = dataModels;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public QXXZModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids follow list order.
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
			convertView = inflater.inflate(R.layout.item_qxxz, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			// The holder is stored as the row tag, so later recycling skips findViewById.
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		QXXZModel data = getItem(position);
		viewHolder.fillView(data);

		return convertView;
	}

	class ViewHolder {

		ImageView img_sel;
		TextView lbl_tips, lbl_rate, lbl_num;

		public void loadViews(View convertView) {
			lbl_tips = (TextView) convertView.findViewById(R.id.lbl_tips);
			lbl_rate = (TextView) convertView.findViewById(R.id.lbl_rate);
			lbl_num = (TextView) convertView.findViewById(R.id.lbl_num);
			img_sel = (ImageView) convertView.findViewById(R.id.img_sel);
		}

		public void fillView(QXXZModel data) {
			lbl_tips.setText(data.getTips());
			// The rate is prefixed with the word for rate and a space, so "5%" becomes "利率 5%".
			lbl_rate.setText("利率 " + data.getRate());
			// The number is wrapped in a sentence saying how many people are queuing; 3 gives
			// "有3个人在排队".
			lbl_num.setText("有" + data.getNum() + "个人在排队");
			// Both branches set visibility, so a recycled row never keeps the selection mark from
			// another option. GONE also removes the image's space when it is not selected.
			if (data.isSel())
				img_sel.setVisibility(View.VISIBLE);
			else
				img_sel.setVisibility(View.GONE);
		}
	}
}
