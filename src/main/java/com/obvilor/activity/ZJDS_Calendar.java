/*
 * Month calendar of upcoming amounts, passed in as parallel "datelist" and "amountlist" extras,
 * with the selected day's amount shown in lbl_amount. loadData turns the extras into CustomDate
 * entries, picks one to select, then builds three CalendarCard pages that are all given the same
 * datelist object, so selection flags set in clickDate live in one shared list. Paging goes
 * through the ViewPager: onPageSelected compares the new index with mCurrentIndex to find the
 * direction, then tells the card at index modulo the card count to slide. The right bar button
 * opens ZJDS_List.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalberia.calendarcardview.CalendarCard;
import com.jalberia.calendarcardview.CalendarViewAdapter;
import com.jalberia.calendarcardview.CustomDate;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;

import java.util.ArrayList;
import java.util.Date;

import me.dawson.kisstools.utils.DateTimeUtil;

public class ZJDS_Calendar extends Activity implements View.OnClickListener, CalendarCard.OnCellClickListener, ViewPager.OnPageChangeListener
{
	private ImageButton btn_bar_left;
	private ImageButton btn_bar_right;
	private ImageButton btn_previous;
	private ImageButton btn_next;
	
	private TextView title;
	private TextView lbl_amount;
	private TextView lbl_date;
	
	private ViewPager mViewPager;

	/**
	 * Page index the pager starts at; measureDirection compares each newly selected page with it
	 * and then stores the new index.
	 */
	private int mCurrentIndex = 498;
	private CalendarViewAdapter adapter;
	private ArrayList<CalendarCard> views;

	private ArrayList<CalendarCard> mShowViews;

	private ArrayList<CustomDate> datelist;
	
	private SildeDirection mDirection = SildeDirection.NO_SILDE;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_zjds_calendar);
		
		initView();
		
		loadData();
	}

	private void initView()
	{
		mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		btn_bar_right = (ImageButton) findViewById(R.id.btn_bar_right);
		btn_previous = (ImageButton) findViewById(R.id.btn_previous);
		btn_next = (ImageButton) findViewById(R.id.btn_next);
		
		title = (TextView) findViewById(R.id.title);
		lbl_amount = (TextView) findViewById(R.id.lbl_amount);
		lbl_date = (TextView) findViewById(R.id.lbl_date);
		
		views = new ArrayList<CalendarCard>();
		adapter = new CalendarViewAdapter(views);
		mViewPager.setAdapter(adapter);
		// The adapter's list is still empty at this point; loadData adds the three cards and
		// notifies the adapter.
		mViewPager.setCurrentItem(mCurrentIndex);
		
		mViewPager.setOnPageChangeListener(this);
		
		btn_bar_left.setOnClickListener(this);
		btn_bar_right.setOnClickListener(this);
		btn_previous.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
	
	private void loadData()
	{
		btn_bar_left.setImageResource(R.drawable.icon_back);
		btn_bar_right.setImageResource(R.drawable.icon_list);
		
		lbl_amount.setText("0.00");
		title.setText("最近待收");
		datelist = new ArrayList<CustomDate>();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			ArrayList<String> amtlistString = bundle.getStringArrayList("amountlist");
			ArrayList<String> datelistString = bundle.getStringArrayList("datelist");
			
			if (datelistString != null && datelistString.size() > 0) 
			{
				boolean isSel = false;
				for (int i = 0; i < datelistString.size(); i ++) 
				{
					CustomDate model = new CustomDate(datelistString.get(i));
					// amountlist is read at the same index, so it must have at least as many
					// entries as datelist.
					model.setAmount(amtlistString.get(i));
					
					Date date = DateTimeUtil.getDate(datelistString.get(i));
					// The first entry whose dateDiff from now is 0 or less becomes selected; isSel
					// then stops any later entry from being selected.
					if (DateTimeUtil.dateDiff("d", date, DateTimeUtil.getNowDateTime()) <= 0 && !isSel)
					{
						model.setSelect(true);
						
						lbl_amount.setText(amtlistString.get(i));
						isSel = true;
					}
					else
					{
						model.setSelect(false);
					}
					
					// When no entry matched, the last one is selected instead; with three dates
					// and no match, index 2 is selected and its amount shown.
					if (!isSel)
					{
						if (i == datelistString.size() - 1) 
						{
							model.setSelect(true);
							
							lbl_amount.setText(amtlistString.get(i));
						}
					}
						
					datelist.add(model);
				}
			}
		}
		
		// All three cards receive the same datelist object built above.
		views.clear();
		for (int i = 0; i < 3; i++) 
		{
			CalendarCard calendar = new CalendarCard(this, this, datelist);
			views.add(calendar);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void clickDate(CustomDate date) 
	{
		// Every flag is cleared and only entries equal to the clicked date are set, so the shown
		// amount comes from the last matching entry. A click on a date that is not in the list
		// clears the selection and leaves the amount unchanged.
		for (int i = 0; i < datelist.size(); i ++)
		{
			datelist.get(i).setSelect(false);
			if (datelist.get(i).equalToDate(date))
			{
				datelist.get(i).setSelect(true);
				lbl_amount.setText(datelist.get(i).getAmount());
			}
		}
	}
	
	@Override
	public void changeDate(CustomDate date) 
	{
		// Shows the year and month of the date passed in, each followed by its unit character.
		lbl_date.setText(date.year + "年/" + date.month + "月");
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_bar_left: //关闭
				finish();
				break;
				
			case R.id.btn_bar_right: //列表
			{
				Intent intent = new Intent(this, ZJDS_List.class);
				startActivity(intent);
				break;
			}
				
			case R.id.btn_previous: //上一
				// Moving the pager by one page goes through onPageSelected just as a swipe does,
				// so the card slides the same way.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				break;
				
			case R.id.btn_next: //下一
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				break;
				
			default:
				break;
		}
	}

	private enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
		
	}

	@Override
	public void onPageSelected(int arg0) 
	{
		measureDirection(arg0);
		updateCalendarView(arg0);
	}
	private void measureDirection(int arg0) 
	{
		// An unchanged index leaves mDirection as NO_SILDE, because updateCalendarView resets it
		// after each page.
		if (arg0 > mCurrentIndex) 
		{
			mDirection = SildeDirection.RIGHT;
		} 
		else if (arg0 < mCurrentIndex) 
		{
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = arg0;
	}
	
	private void updateCalendarView(int arg0) 
	{
		mShowViews = adapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) 
		{
			// With three cards, moving from page 498 to 499 sets RIGHT and calls rightSlide on
			// card 499 % 3 = 1.
			mShowViews.get(arg0 % mShowViews.size()).rightSlide();
		} 
		else if (mDirection == SildeDirection.LEFT) 
		{
			mShowViews.get(arg0 % mShowViews.size()).leftSlide();
		}
		mDirection = SildeDirection.NO_SILDE;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
