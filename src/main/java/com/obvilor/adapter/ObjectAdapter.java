/*
 * Shows a list of ObjectModel items using two row layouts, chosen by each item's object type: type
 * 0 uses item_tz_info3 with a round progress bar or status image, and any other type uses
 * item_tz_info1 with a linear progress bar or status text. getView inflates a row by type, and its
 * ViewHolder looks up only that layout's extra views. fillView then branches on the same type. For
 * status 3 with a completion below 100, the holder animates its bar. It does this by posting its
 * own Runnable on the adapter-wide Handler every few milliseconds, raising the bar by one step
 * each time.
 */
package com.obvilor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.model.ObjectModel;
import com.obvilor.roundprogressbar.RoundProgressBar;

import java.util.ArrayList;

import me.dawson.kisstools.utils.FileUtil;

public class ObjectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ObjectModel> mModels;
	/**
	 * The delay in milliseconds between animation steps. A bar going to 60 takes 60 posts, so
	 * about 300 ms at least.
	 */
	private static final int delayMilis = 5;
	/**
	 * A single Handler is shared by all rows. It is created on the thread that builds the adapter,
	 * so the posted runnables run there.
	 */
	private Handler handler = new Handler();

	public ObjectAdapter(Context context, ArrayList<ObjectModel> dataModels) {
		this.mModels = dataModels;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public ObjectModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The object type is used directly as the view type, so it must be 0 or 1 to stay inside
		// getViewTypeCount's range of 2. The list then only hands back recycled views of the same
		// type.
		return getItem(position).getObjectType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Type 0 gets the round-progress layout, and anything else gets the linear one.
			if (getItemViewType(position) == 0)
				convertView = inflater.inflate(R.layout.item_tz_info3, null);
			else
				convertView = inflater.inflate(R.layout.item_tz_info1, null);
			viewHolder = new ViewHolder();
			// The position is passed so loadViews can read the same view type and look up only the
			// views that exist in the chosen layout.
			viewHolder.loadViews(convertView, position);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		ObjectModel data = getItem(position);
		viewHolder.fillView(data);

		return convertView;
	}

	class ViewHolder {

		TextView lbl_code, lbl_rate, lbl_months, lbl_unit, lbl_amount;
		ImageView img_saleover;
		TextView lbl_saleover, lbl_finished;
		RoundProgressBar roundprogressbar;
		ProgressBar pg_progress;
		LinearLayout layout_progress;

		/**
		 * These values are shared with the runnables. allProgress is the target, and theProgress
		 * is the value last drawn.
		 */
		int allProgress = 0;
		int theProgress = 0;

		public void loadViews(View convertView, int position) {
			lbl_code = (TextView) convertView.findViewById(R.id.lbl_code);
			lbl_rate = (TextView) convertView.findViewById(R.id.lbl_rate);
			lbl_months = (TextView) convertView.findViewById(R.id.lbl_months);
			lbl_unit = (TextView) convertView.findViewById(R.id.lbl_unit);
			lbl_amount = (TextView) convertView.findViewById(R.id.lbl_amount);

			// A holder for type 0 leaves the linear-layout fields null, and the reverse holds for
			// the other type, so fillView must branch the same way.
			if (getItemViewType(position) == 0) {
				img_saleover = (ImageView) convertView.findViewById(R.id.img_saleover);
				roundprogressbar = (RoundProgressBar) convertView.findViewById(R.id.roundprogressbar);
			} else {
				lbl_saleover = (TextView) convertView.findViewById(R.id.lbl_saleover);
				pg_progress = (ProgressBar) convertView.findViewById(R.id.pg_progress);
				lbl_finished = (TextView) convertView.findViewById(R.id.lbl_finished);
				layout_progress = (LinearLayout) convertView.findViewById(R.id.layout_progress);
			}
		}

		public void fillView(ObjectModel data) {
			lbl_code.setText(data.getTitle());
			lbl_rate.setText(data.getRate());
			lbl_months.setText(data.getMonths());
			lbl_unit.setText(data.getUnit());
			lbl_amount.setText(data.getAllAmount());

			// The data's object type matches the view type, so each branch only touches views the
			// holder loaded.
			if (data.getObjectType() == 0) {
				if (data.getStatus()==3) {

					img_saleover.setVisibility(View.GONE);
					roundprogressbar.setVisibility(View.VISIBLE);

					roundprogressbar.setMax(100);
					// The percentage is parsed as a double and cut to an int, so "45.8" becomes
					// 45. A non-numeric string throws NumberFormatException.
					allProgress = (int) Double.parseDouble(data.getFinishedPercent());
					if (allProgress == 100)
						roundprogressbar.setProgress(100);
					else {
						theProgress = 0;
						// The count restarts from 0 before the first post, so the bar climbs from
						// empty to allProgress.
						handler.postDelayed(runnable1, delayMilis);
					}

				} else {
					
					// The drawable is found by a name built from the status, so status 5 looks for
					// "icon_status_5".
					int resId = FileUtil.getResId("icon_status_"+ data.getStatus(), "drawable");
					img_saleover.setImageResource(resId);
					img_saleover.setVisibility(View.VISIBLE);
					roundprogressbar.setVisibility(View.GONE);

				}
			} else {
				if (data.getStatus()==3) {

					lbl_saleover.setVisibility(View.GONE);
					layout_progress.setVisibility(View.VISIBLE);

					pg_progress.setMax(100);
					allProgress = (int) Double.parseDouble(data.getFinishedPercent());
					if (allProgress == 100)
						pg_progress.setProgress(100);
					else {
						theProgress = 0;
						// This is the same restart-and-post step as the round bar, driving the
						// linear bar through runnable2 instead.
						handler.postDelayed(runnable2, delayMilis);
					}

					// The raw percentage string is shown as it came, not the truncated int.
					lbl_finished.setText(data.getFinishedPercent());

				} else {

					lbl_saleover.setVisibility(View.VISIBLE);
					// Statuses 4, 5 and 6 each get their own label; any other status that is not 3
					// falls to the default label.
					switch (data.getStatus()) {
					case 4:
						lbl_saleover.setText("满标待审");
						break;
					case 5:
						lbl_saleover.setText("待还款");
						break;
					case 6:
						lbl_saleover.setText("已还款");
						break;
					default:
						lbl_saleover.setText("已售馨");
						break;
					}
					layout_progress.setVisibility(View.GONE);

				}

			}

		}

		/**
		 * Each call raises theProgress by one, at most up to allProgress, and draws it. It reposts
		 * itself until the target is reached, so a target of 0 draws 0 once and stops.
		 */
		private Runnable runnable1 = new Runnable() {
			@Override
			public void run() {
				if (theProgress < allProgress)
					theProgress++;
				roundprogressbar.setProgress(theProgress);

				if (theProgress >= allProgress)
					handler.removeCallbacks(this);
				else
					handler.postDelayed(this, delayMilis);
			}
		};

		/**
		 * This works like runnable1 but updates the linear ProgressBar used by the other layout.
		 */
		private Runnable runnable2 = new Runnable() {
			@Override
			public void run() {
				if (theProgress < allProgress)
					theProgress++;
				pg_progress.setProgress(theProgress);

				if (theProgress >= allProgress)
					handler.removeCallbacks(this);
				else
					handler.postDelayed(this, delayMilis);
			}
		};

	}

}
