/*
 * Shows a list of EnvelopeModel items as rows built from the item_envelope layout. getView
 * inflates a row only when no recycled view is offered, keeps the row's child views in a
 * ViewHolder stored as the row's tag, and then has the holder fill those views from the item.
 * Filling covers the two tip texts, the amount, the begin and end dates formatted as yyyy-MM-dd,
 * and a status label with a matching background colour. The adapter holds the caller's list
 * itself, not a copy, so getCount and getItem always read that list as it is now.
 */
package com.obvilor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.model.EnvelopeModel;

import java.util.ArrayList;

import me.dawson.kisstools.utils.DateTimeUtil;

public class EnvelopeAdatper extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<EnvelopeModel> mModels;

	public EnvelopeAdatper(Context context, ArrayList<EnvelopeModel> dataModels) {
		this.mModels = dataModels;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public EnvelopeModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than staying with an
		// item.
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
			// With a null root, layout params on the XML root are not applied from a parent, and
			// lint warns about that; the annotation above turns the warning off.
			convertView = inflater.inflate(R.layout.item_envelope, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			// The tag lets the else branch recover this holder when the row is recycled, so
			// findViewById runs only once per inflated row.
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		EnvelopeModel data = getItem(position);
		viewHolder.fillView(data);
		return convertView;
	}

	/**
	 * This is a non-static inner class, so fillView can reach the adapter's context for colour
	 * resources.
	 */
	class ViewHolder {

		LinearLayout layout_first;
		TextView lbl_tips1, lbl_amount, lbl_tips2;
		TextView lbl_status, lbl_begin, lbl_end;

		public void loadViews(View convertView) {
			layout_first = (LinearLayout) convertView.findViewById(R.id.layout_first);
			lbl_tips1 = (TextView) convertView.findViewById(R.id.lbl_tips1);
			lbl_amount = (TextView) convertView.findViewById(R.id.lbl_amount);
			lbl_tips2 = (TextView) convertView.findViewById(R.id.lbl_tips2);
			lbl_status = (TextView) convertView.findViewById(R.id.lbl_status);
			lbl_begin = (TextView) convertView.findViewById(R.id.lbl_begin);
			lbl_end = (TextView) convertView.findViewById(R.id.lbl_end);
		}

		public void fillView(EnvelopeModel data) {
			lbl_tips1.setText(data.getTips1());

			lbl_amount.setText(data.getAmount());
			
			lbl_tips2.setText(data.getTips2());

			// The model's begin and end values are passed to DateTimeUtil.getDateFromMillis, so
			// they are treated as milliseconds, and the result is formatted day-precise with the
			// yyyy-MM-dd pattern.
			String beginDate = DateTimeUtil.format(
					DateTimeUtil.getDateFromMillis(data.getBeginDate()),
					"yyyy-MM-dd");

			lbl_begin.setText(beginDate);

			String endDate = DateTimeUtil.format(
					DateTimeUtil.getDateFromMillis(data.getEndDate()),
					"yyyy-MM-dd");

			lbl_end.setText(endDate);

			// Status 0 shows the validity-period label on the red colour resource. Statuses 1 and
			// 2 both show the "used" label on a fixed grey. Any other value sets neither, so a
			// recycled row keeps the label and background it showed before.
			switch (data.getStatus()) {
			case 0:
				lbl_status.setText("使用期限");
				layout_first.setBackgroundColor(context.getResources().getColor(R.color.red));
				break;
			case 1:
				lbl_status.setText("已使用");
				layout_first.setBackgroundColor(Color.parseColor("#b8b8b8"));
				break;
			case 2:
				lbl_status.setText("已使用");
				layout_first.setBackgroundColor(Color.parseColor("#b8b8b8"));
				break;

			}
		}
	}

}
