/*
 * Shows server ad pictures as ViewPager pages with a matching row of dots, advances them on a
 * timer and opens an ad's link when it is tapped. initData fills two parallel view lists and the
 * link arrays, which are indexed by page position. SlidePagerAdapter serves the prebuilt picture
 * views, SlidePageChangeListener keeps the dots in step, and slideRunnable reposts itself on the
 * handler. Call initData before the timer can run, and call Destroy when the view goes away so the
 * self-reposting runnable stops.
 */
package com.obvilor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvilor.R;
import com.obvilor.activity.WebActivity;

import java.util.ArrayList;

/**
 * 广告轮播：one page per ad, its picture loaded from the server, with a row of dots showing the
 * page. It turns to the next ad every few seconds until Destroy(); a tap on an ad opens its link.
 */
public class SlideShowViewRemote extends FrameLayout {
	/** 自动轮播的时间间隔（毫秒） */
	private static final int TIME_INTERVAL = 5000;
	/** LinkType of an ad that only shows its picture */
	private static final String LINK_TYPE_NONE = "0";

	/**
	 * Kept for building the page and dot views and for starting WebActivity from a tap.
	 */
	private Context context;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * One view per picture URL; list index, page position and the view's tag are all the same
	 * number.
	 */
	private ArrayList<ImageView> imageViewsList = new ArrayList<ImageView>();
	private ArrayList<ImageView> dotViewsList = new ArrayList<ImageView>();
	/**
	 * Read by the click listener by page position; they are assumed to be at least as long as
	 * picUrls.
	 */
	private String[] linkTypes;
	private String[] linkUrls;
	/**
	 * Created with no looper argument, so it posts to the thread that builds the view.
	 */
	private Handler handler = new Handler();

	public SlideShowViewRemote(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
	}

	/**
	 * Builds the pages from the ads (the three arrays run in parallel) and starts the autoplay.
	 */
	public void initData(String[] picUrls, String[] linkTypes, String[] linkUrls) {
		// Drops any pending advance first; without this a second initData would leave two
		// self-reposting runnables and the pages would turn twice as often.
		handler.removeCallbacks(slideRunnable);
		this.linkTypes = linkTypes;
		this.linkUrls = linkUrls;
		// Cleared so a repeated call rebuilds the lists instead of appending to the old pages and
		// dots.
		imageViewsList.clear();
		dotViewsList.clear();
		dotLayout.removeAllViews();

		for (int i = 0; i < picUrls.length; i++) {
			ImageView view = new ImageView(context);
			view.setScaleType(ScaleType.FIT_XY);
			// A single shared click listener uses this tag to find the ad's index in linkTypes and
			// linkUrls.
			view.setTag(i);
			view.setOnClickListener(adClickListener);
			ImageLoader.getInstance().displayImage(picUrls[i], view);
			imageViewsList.add(view);

			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Raw pixel margins, not dp, giving the space between neighbouring dots.
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}

		// A fresh adapter each call makes the pager read the new page count.
		viewPager.setAdapter(new SlidePagerAdapter());
		viewPager.setOnPageChangeListener(new SlidePageChangeListener());
		viewPager.setCurrentItem(0);
		// Set directly because onPageSelected may not fire when the pager is already on page 0.
		setDots(0);

		// The first automatic turn comes one full interval after the data is set.
		handler.postDelayed(slideRunnable, TIME_INTERVAL);
	}

	/**
	 * Stops the autoplay.
	 */
	public void Destroy() {
		// Only the pending callback is removed; a later initData starts the autoplay again.
		handler.removeCallbacks(slideRunnable);
	}

	/**
	 * Exactly one dot is highlighted: with 3 dots and position 1, they read blur, focus, blur.
	 */
	private void setDots(int position) {
		for (int i = 0; i < dotViewsList.size(); i++) {
			dotViewsList.get(i).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	/**
	 * Reposts itself after each turn, so it keeps running until its callback is removed.
	 */
	private Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			// 最后一张之后回到第一张
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViewsList.size());
			handler.postDelayed(this, TIME_INTERVAL);
		}
	};

	/**
	 * Opens the tapped ad's link in WebActivity, which takes a full address or a page name as
	 * "url".
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Integer tag stored in initData.
			int position = (Integer) v.getTag();
			// Any LinkType other than "0" opens the link, including values not handled elsewhere.
			if (!linkTypes[position].equals(LINK_TYPE_NONE)) {
				Intent intent = new Intent(context, WebActivity.class);
				Bundle bundle = new Bundle();
				// WebActivity reads the address from the "url" extra.
				bundle.putString("url", linkUrls[position]);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	};

	/**
	 * Pages are the prebuilt views, not recycled ones: destroyItem detaches a view and
	 * instantiateItem adds the same instance back.
	 */
	private class SlidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = imageViewsList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * onPageSelected fires both for swipes and for the runnable's setCurrentItem, so the dots
	 * follow either.
	 */
	private class SlidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			setDots(position);
		}
	}
}
