/*
 * Shows upcoming receivables grouped by month in an ExpandableListView, each group being a date
 * header with its children below. The children arrive as one flat list in group order, and
 * getChildIndex maps a group position and child position into that list using each group's
 * getChildNum. Group and child rows each reuse recycled views through a holder kept in the view's
 * tag. Children report themselves as not selectable.
 */
package com.obvilor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.model.ZJDS_Child;
import com.obvilor.model.ZJDS_Group;

import java.util.ArrayList;

/**
 * 最近待收：按月分组。The children come as one flat list in group order; group g owns the
 * getChildNum() entries that follow those of the groups before it.
 */
public class ZJDS_Adapter extends BaseExpandableListAdapter {

	/**
	 * Kept only to inflate the group and child layouts.
	 */
	private LayoutInflater inflater;
	private ArrayList<ZJDS_Group> mGroups;
	/**
	 * Must hold at least the sum of all groups' getChildNum values, in group order, or getChild
	 * goes out of range.
	 */
	private ArrayList<ZJDS_Child> mChilds;

	public ZJDS_Adapter(Context context, ArrayList<ZJDS_Group> groups, ArrayList<ZJDS_Child> childs) {
		this.mGroups = groups;
		this.mChilds = childs;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 子项在平铺列表中的位置：前面各组的子项数之和加组内位置
	 */
	private int getChildIndex(int groupPosition, int childPosition) {
		// With groups holding 3, 2 and 4 children, child 1 of group 2 is at index 1 + 3 + 2 = 6.
		// The cost grows with groupPosition because the loop walks every earlier group on each
		// call.
		int index = childPosition;
		for (int i = 0; i < groupPosition; i++)
			index += mGroups.get(i).getChildNum();
		return index;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the group's own getChildNum, not from mChilds, so the two must
		// agree.
		return mGroups.get(groupPosition).getChildNum();
	}

	@Override
	public ZJDS_Group getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public ZJDS_Child getChild(int groupPosition, int childPosition) {
		return mChilds.get(getChildIndex(groupPosition, childPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the position within the group is used, so ids repeat across groups; this matches
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_zjds_group, null);
			groupHolder = new GroupHolder();
			groupHolder.lbl_date = (TextView) convertView.findViewById(R.id.lbl_date);
			convertView.setTag(groupHolder);
		} else
			groupHolder = (GroupHolder) convertView.getTag();

		// The header shows the group's formatted time string; isExpanded is not used, so expanded
		// and collapsed headers look the same.
		groupHolder.lbl_date.setText(getGroup(groupPosition).getTimeFormatString());
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_zjds_child, null);
			childHolder = new ChildHolder();
			childHolder.loadViews(convertView);
			convertView.setTag(childHolder);
		} else
			childHolder = (ChildHolder) convertView.getTag();

		// The child is found through the flat-list index, so a wrong getChildNum in an earlier
		// group shifts every later group's rows.
		childHolder.fillView(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		TextView lbl_date;
	}

	/**
	 * loadViews caches the four labels once per inflated child row; fillView sets every one of
	 * them on each bind.
	 */
	class ChildHolder {

		TextView lbl_tips, lbl_time, lbl_amount, lbl_interest;

		public void loadViews(View convertView) {
			lbl_tips = (TextView) convertView.findViewById(R.id.lbl_tips);
			lbl_time = (TextView) convertView.findViewById(R.id.lbl_time);
			lbl_amount = (TextView) convertView.findViewById(R.id.lbl_amount);
			lbl_interest = (TextView) convertView.findViewById(R.id.lbl_interest);
		}

		public void fillView(ZJDS_Child data) {
			lbl_tips.setText(data.getTips());
			lbl_time.setText(data.getTimeFormatString());
			lbl_amount.setText(data.getAmount());
			lbl_interest.setText(data.getInterest());
		}
	}
}
