/*
 * Shows a list of FundsInfoModel entries as rows built from the item_fundsinfo layout. Rows are
 * inflated only when there is no recycled view, and their child views are cached in a ViewHolder
 * kept in the view tag. fillView writes the tip, the formatted time, a signed and coloured amount,
 * and the balance. The caller's list is read directly on every getCount and getItem call.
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
import com.obvilor.model.FundsInfoModel;

import java.util.ArrayList;

public class FundsInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FundsInfoModel> mModels;

	public FundsInfoAdapter(Context context, ArrayList<FundsInfoModel> dataModels) {
		this.mModels = dataModels;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModels.size();
	}

	@Override
	public FundsInfoModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever entries shift.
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
			// A null root skips applying parent layout params, which is why the InflateParams lint
			// warning is suppressed above.
			convertView = inflater.inflate(R.layout.item_fundsinfo, null);
			viewHolder = new ViewHolder();
			viewHolder.loadViews(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		FundsInfoModel data = getItem(position);
		viewHolder.fillView(data);

		return convertView;
	}

	/**
	 * The holder is an inner class because fillView needs the outer context to resolve the red
	 * colour resource.
	 */
	class ViewHolder {

		TextView lbl_tips, lbl_date, lbl_amount, lbl_interest;

		public void loadViews(View convertView) {
			lbl_tips = (TextView) convertView.findViewById(R.id.lbl_tips);
			lbl_date = (TextView) convertView.findViewById(R.id.lbl_date);
			lbl_amount = (TextView) convertView.findViewById(R.id.lbl_amount);
			lbl_interest = (TextView) convertView.findViewById(R.id.lbl_interest);
		}

		public void fillView(FundsInfoModel data) {
			lbl_tips.setText(data.getTips());
			lbl_date.setText(data.getTimeFormat());
			// Only the exact string "1" counts as incoming, shown with a plus sign in red. For
			// example, amount "50.00" becomes "+50.00". Every other string gets a minus sign in a
			// fixed green. getInout must not be null, because equals is called on it.
			if(data.getInout().equals("1")){
				lbl_amount.setText("+" + data.getAmount());
				lbl_amount.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				lbl_amount.setText("-" + data.getAmount());
				lbl_amount.setTextColor(Color.parseColor("#8bcc54"));
			}
				
					
			// This label is named for interest, but it shows the entry's balance.
			lbl_interest.setText(data.getBalance());
		}

	}

}
