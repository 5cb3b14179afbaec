/*
 * Shows a list of InvitationModel entries as striped rows built from the item_invitation layout.
 * getView inflates and caches the views only for a new row; otherwise it takes the ViewHolder back
 * from the recycled row's tag. It then passes both the item and its position to fillView. fillView
 * shows the user and time, hides the phone line when the phone is empty, and colours the
 * background by whether the position is even or odd.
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
import com.obvilor.model.InvitationModel;

import java.util.ArrayList;

public class InvitationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<InvitationModel> mModels;

	public InvitationAdapter(Context context, ArrayList<InvitationModel> dataModels) {
		this.mModels = dataModels;
		// Only the inflater is derived from the context, and the context itself is not kept,
		// because no row needs resources from it.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public InvitationModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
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
			convertView = inflater.inflate(R.layout.item_invitation, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		InvitationModel data = getItem(position);
		// The position is passed along as well, because the stripe colour depends on the row's
		// place in the list, not on its data.
		viewHolder.fillView(data, position);
		return convertView;
	}

	class ViewHolder {

		TextView lbl_user, lbl_phone, lbl_time;
		LinearLayout  layout_item;

		public void loadViews(View convertView) {
			lbl_user = (TextView) convertView.findViewById(R.id.lbl_user);
			lbl_phone = (TextView) convertView.findViewById(R.id.lbl_phone);
			lbl_time = (TextView) convertView.findViewById(R.id.lbl_time);
			layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);

		}

		public void fillView(InvitationModel data, int position) {
			lbl_user.setText(data.getUser());
			
			// An empty phone string collapses the phone line with GONE, so it takes no space. The
			// else branch sets the view VISIBLE again, because a recycled row may have been hidden
			// before. getPhone must not be null.
			if(data.getPhone().equals("")){
				lbl_phone.setVisibility(View.GONE);
			}else{
				lbl_phone.setVisibility(View.VISIBLE);
				lbl_phone.setText(data.getPhone());
			}
			
			lbl_time.setText(data.getTime());
			

			// Even positions get the darker grey and odd ones the lighter, so rows 0, 1, 2 go
			// e5e5e5, eeeeee, e5e5e5.
			if (position % 2 == 0)
				layout_item.setBackgroundColor(Color.parseColor("#e5e5e5"));
			else
				layout_item.setBackgroundColor(Color.parseColor("#eeeeee"));
		}
	}
}
