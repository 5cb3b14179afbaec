/*
 * Shows a list of LeftMemuModel menu entries as rows built from the item_left_list layout. Each
 * row shows the entry's icon and title. The entry titled "检查更新" also shows "V " plus the installed
 * version name and hides the right-hand image, while every other entry clears the version text and
 * shows that image. Views are cached in a ViewHolder stored as the row tag and reused when the
 * list recycles a row.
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
import com.obvilor.model.LeftMemuModel;

import java.util.ArrayList;

import me.dawson.kisstools.utils.SystemUtil;

public class LeftMemuAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<LeftMemuModel> mModels;

	public LeftMemuAdapter(Context context, ArrayList<LeftMemuModel> dataModels) {
		this.mModels = dataModels;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public LeftMemuModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the menu order.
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
			convertView = inflater.inflate(R.layout.item_left_list, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			// The tag holds the holder, so recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		LeftMemuModel data = getItem(position);
		viewHolder.fillView(data);
		return convertView;
	}

	/**
	 * This is an inner class so fillView can pass the adapter's context to SystemUtil when it
	 * reads the version name.
	 */
	class ViewHolder {

		ImageView img_left, img_menu_right;
		TextView lbl_title, lbl_version;

		public void loadViews(View convertView) {
			img_left = (ImageView) convertView.findViewById(R.id.img_menu_left);
			img_menu_right = (ImageView) convertView.findViewById(R.id.img_menu_right);
			lbl_title = (TextView) convertView.findViewById(R.id.lbl_menu_tips);
			lbl_version = (TextView) convertView.findViewById(R.id.lbl_version);
		}

		public void fillView(LeftMemuModel data) {
			img_left.setImageDrawable(data.getImgDrawable());
			lbl_title.setText(data.getTitle());
			// The special row is found by an exact title match, so a title that differs by even
			// one character is treated as an ordinary entry.
			if (data.getTitle().equals("检查更新")) {
				lbl_version.setText("V " + SystemUtil.GetSystemVersionName(context));
				// INVISIBLE hides the right-hand image but keeps its space, so the version text
				// stays in the same place as on other rows.
				img_menu_right.setVisibility(View.INVISIBLE);
			} else {
				// Both branches set the text and the visibility, because a recycled view may have
				// been the version row before.
				lbl_version.setText("");
				img_menu_right.setVisibility(View.VISIBLE);
			}
		}

	}

}
