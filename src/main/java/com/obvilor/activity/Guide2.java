/*
 * Swipeable four-page introduction with an animated up hint and an enter button on the last page.
 * initView inflates the pages into a DefinedScrollView and wires a page listener and a touch
 * listener. Both decide whether img_up is visible and share the canShow flag. loadData then reads
 * showType, loads the jump animation and saves the current time tagged "welcomeDate2". With
 * showType 0 the enter button opens MainActivity and back needs a second press within two seconds;
 * any other value just finishes.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.definedscrollview.DefinedScrollView;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.FileUtil;
import me.dawson.kisstools.utils.MsgToastUtil;

/**
 * 欢迎界面
 */
public class Guide2 extends Activity implements View.OnClickListener {
	private DefinedScrollView definedview;
	private Button btn_into;
	private ImageView img_up;
	
	private Animation animation;

	/** 退出时间* */
	private long mkeyTime = 0;

	private int showType;
	/**
	 * False only while page 3 is showing; the touch listener reads it on release to decide whether
	 * the up hint comes back.
	 */
	private boolean canShow = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_guide2);
		initView();
		loadData();
	}

	private void initView() {
		definedview = (DefinedScrollView) findViewById(R.id.definedview);
		img_up = (ImageView) findViewById(R.id.img_up);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with attachToRoot false and then added one by one, so the addView calls fix the
		// page order.
		View addview1 = inflater.inflate(R.layout.view_guide2_sub1, definedview, false);
		View addview2 = inflater.inflate(R.layout.view_guide2_sub2, definedview, false);
		View addview3 = inflater.inflate(R.layout.view_guide2_sub3, definedview, false);
		View addview4 = inflater.inflate(R.layout.view_guide2_sub4, definedview, false);
		
		// The enter button lives in the fourth page's layout, so it is looked up in that view
		// rather than in the activity.
		btn_into = (Button) addview4.findViewById(R.id.btn_into);
		
		definedview.addView(addview1);
		definedview.addView(addview2);
		definedview.addView(addview3);
		definedview.addView(addview4);
		
		btn_into.setOnClickListener(this);

		definedview.setPageListener(new DefinedScrollView.PageListener() {
			@Override
			public void page(int page) {
				// Page 3 hides the hint and clears canShow; any other page shows it and restarts
				// the jump animation. The animation is assigned in loadData, which onCreate calls
				// after initView, so this callback depends on that order.
				if (page == 3) {
					img_up.setVisibility(View.GONE);

					canShow = false;
				} else {
					img_up.setVisibility(View.VISIBLE);
					canShow = true;
					img_up.startAnimation(animation);
				}
			}
		});

		definedview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// The hint is hidden while a finger is down and restored on release only when
				// canShow allows it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					img_up.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					if(canShow){
						img_up.setVisibility(View.VISIBLE);
					}else{
						img_up.setVisibility(View.GONE);
					}
					break;
				}
				// Returning false leaves the touch to the scroll view, so paging still works.
				return false;
			}
		});
	}

	private void loadData() {
		// A missing extras bundle or key leaves showType at 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			showType = bundle.getInt("showType");
		}

		animation = AnimationUtils.loadAnimation(this, R.anim.translate_jump);

		FileUtil.writeShared("obvilor_system", DateTimeUtil.getMillis(DateTimeUtil.getNowDateTime()), "welcomeDate2");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_into:
			if (showType == 0) {
				// 进入APP首页
				Intent intent = new Intent(Guide2.this, MainActivity.class);
				startActivity(intent);
			}

			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showType == 0) {
				// The first back press only shows a toast and records mkeyTime; a second press
				// within 2000 ms finishes.
				if (System.currentTimeMillis() - mkeyTime > 2000) {
					mkeyTime = System.currentTimeMillis();
					MsgToastUtil.MsgBox(this, "再按一次退出程序");
				} else {
					finish();
				}
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The paired TCAgent calls report the time this screen spends in the foreground.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
