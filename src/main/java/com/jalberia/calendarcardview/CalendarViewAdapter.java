package com.jalberia.calendarcardview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a month calendar: a few cards reused in turn, page p showing card p % cards. The page
 * count is fixed and large so the pager can start in the middle before any card exists.
 */
public class CalendarViewAdapter extends PagerAdapter {
	private static final int PAGE_COUNT = 1000;

	private ArrayList<CalendarCard> views;

	public CalendarViewAdapter(ArrayList<CalendarCard> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CalendarCard view = views.get(position % views.size());
		// 卡片复用：若仍挂在旧页上，先移出
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view.setTag(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A card already taken by a newer page stays
		View view = (View) object;
		if (view.getTag().equals(position)) {
			container.removeView(view);
		}
	}

	public ArrayList<CalendarCard> getAllItems() {
		return views;
	}
}
