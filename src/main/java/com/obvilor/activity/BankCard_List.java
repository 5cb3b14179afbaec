/*
 * Shows a fixed screen of 13 supported bank cards and hands the chosen one back to whichever
 * screen started it for a result. onCreate inflates the layout, then initView binds every row view
 * and registers this activity as their click listener, then loadData fills in the icons and the
 * names taken from the application-wide bank list. A tap on row N returns result code 1 with that
 * row's index and name, while the bar's back button or the hardware back key returns
 * RESULT_CANCELED. Row numbers, drawable suffixes and bank list indices all line up one to one.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;

// 支持的银行卡列表
public class BankCard_List extends Activity implements View.OnClickListener {

	/**
	 * Thirteen clickable rows; the digit in each name is the index into the shared bank list and
	 * the bankType sent back.
	 */
	private LinearLayout layout_bank_0, layout_bank_1, layout_bank_2, layout_bank_3, layout_bank_4, layout_bank_5, layout_bank_6, layout_bank_7,
	layout_bank_8, layout_bank_9, layout_bank_10, layout_bank_11, layout_bank_12;
	/**
	 * Row icons, set from the matching icon_bank_N_64 drawable in loadData.
	 */
	private ImageView img_bank_0, img_bank_1, img_bank_2, img_bank_3, img_bank_4, img_bank_5, img_bank_6, img_bank_7, img_bank_8, img_bank_9,
	img_bank_10, img_bank_11, img_bank_12;
	/**
	 * Row captions, filled with the name of the bank list entry of the same index.
	 */
	private TextView lbl_bank_0, lbl_bank_1, lbl_bank_2, lbl_bank_3, lbl_bank_4, lbl_bank_5, lbl_bank_6, lbl_bank_7, lbl_bank_8, lbl_bank_9,
	lbl_bank_10, lbl_bank_11, lbl_bank_12;
	// 控制栏
	private ImageButton btn_bar_left;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, otherwise findViewById finds nothing and the
		// later calls on those fields would fail.
		setContentView(R.layout.view_bankcard_list);

		// initView has to run first, because loadData writes to the fields it assigns.
		initView();
		loadData();
	}

	/**
	 * Looks up each view by the id of the same name and registers this activity as click listener
	 * for the bar button and all 13 rows; the icons and captions get no listener, so a tap on them
	 * is handled by the enclosing row.
	 */
	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		layout_bank_0 = (LinearLayout) findViewById(R.id.layout_bank_0);
		layout_bank_1 = (LinearLayout) findViewById(R.id.layout_bank_1);
		layout_bank_2 = (LinearLayout) findViewById(R.id.layout_bank_2);
		layout_bank_3 = (LinearLayout) findViewById(R.id.layout_bank_3);
		layout_bank_4 = (LinearLayout) findViewById(R.id.layout_bank_4);
		layout_bank_5 = (LinearLayout) findViewById(R.id.layout_bank_5);
		layout_bank_6 = (LinearLayout) findViewById(R.id.layout_bank_6);
		layout_bank_7 = (LinearLayout) findViewById(R.id.layout_bank_7);
		layout_bank_8 = (LinearLayout) findViewById(R.id.layout_bank_8);
		layout_bank_9 = (LinearLayout) findViewById(R.id.layout_bank_9);
		layout_bank_10 = (LinearLayout) findViewById(R.id.layout_bank_10);
		layout_bank_11 = (LinearLayout) findViewById(R.id.layout_bank_11);
		layout_bank_12 = (LinearLayout) findViewById(R.id.layout_bank_12);
		img_bank_0 = (ImageView) findViewById(R.id.img_bank_0);
		img_bank_1 = (ImageView) findViewById(R.id.img_bank_1);
		img_bank_2 = (ImageView) findViewById(R.id.img_bank_2);
		img_bank_3 = (ImageView) findViewById(R.id.img_bank_3);
		img_bank_4 = (ImageView) findViewById(R.id.img_bank_4);
		img_bank_5 = (ImageView) findViewById(R.id.img_bank_5);
		img_bank_6 = (ImageView) findViewById(R.id.img_bank_6);
		img_bank_7 = (ImageView) findViewById(R.id.img_bank_7);
		img_bank_8 = (ImageView) findViewById(R.id.img_bank_8);
		img_bank_9 = (ImageView) findViewById(R.id.img_bank_9);
		img_bank_10 = (ImageView) findViewById(R.id.img_bank_10);
		img_bank_11 = (ImageView) findViewById(R.id.img_bank_11);
		img_bank_12 = (ImageView) findViewById(R.id.img_bank_12);
		lbl_bank_0 = (TextView) findViewById(R.id.lbl_bank_0);
		lbl_bank_1 = (TextView) findViewById(R.id.lbl_bank_1);
		lbl_bank_2 = (TextView) findViewById(R.id.lbl_bank_2);
		lbl_bank_3 = (TextView) findViewById(R.id.lbl_bank_3);
		lbl_bank_4 = (TextView) findViewById(R.id.lbl_bank_4);
		lbl_bank_5 = (TextView) findViewById(R.id.lbl_bank_5);
		lbl_bank_6 = (TextView) findViewById(R.id.lbl_bank_6);
		lbl_bank_7 = (TextView) findViewById(R.id.lbl_bank_7);
		lbl_bank_8 = (TextView) findViewById(R.id.lbl_bank_8);
		lbl_bank_9 = (TextView) findViewById(R.id.lbl_bank_9);
		lbl_bank_10 = (TextView) findViewById(R.id.lbl_bank_10);
		lbl_bank_11 = (TextView) findViewById(R.id.lbl_bank_11);
		lbl_bank_12 = (TextView) findViewById(R.id.lbl_bank_12);

		btn_bar_left.setOnClickListener(this);
		layout_bank_0.setOnClickListener(this);
		layout_bank_1.setOnClickListener(this);
		layout_bank_2.setOnClickListener(this);
		layout_bank_3.setOnClickListener(this);
		layout_bank_4.setOnClickListener(this);
		layout_bank_5.setOnClickListener(this);
		layout_bank_6.setOnClickListener(this);
		layout_bank_7.setOnClickListener(this);
		layout_bank_8.setOnClickListener(this);
		layout_bank_9.setOnClickListener(this);
		layout_bank_10.setOnClickListener(this);
		layout_bank_11.setOnClickListener(this);
		layout_bank_12.setOnClickListener(this);
	}

	/**
	 * Sets the back icon, the title and the 13 row icons, then the 13 captions; the bank list must
	 * hold entries at indices 0 through 12 when this screen opens.
	 */
	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("支持的银行卡");
		img_bank_0.setImageResource(R.drawable.icon_bank_0_64);
		img_bank_1.setImageResource(R.drawable.icon_bank_1_64);
		img_bank_2.setImageResource(R.drawable.icon_bank_2_64);
		img_bank_3.setImageResource(R.drawable.icon_bank_3_64);
		img_bank_4.setImageResource(R.drawable.icon_bank_4_64);
		img_bank_5.setImageResource(R.drawable.icon_bank_5_64);
		img_bank_6.setImageResource(R.drawable.icon_bank_6_64);
		img_bank_7.setImageResource(R.drawable.icon_bank_7_64);
		img_bank_8.setImageResource(R.drawable.icon_bank_8_64);
		img_bank_9.setImageResource(R.drawable.icon_bank_9_64);
		img_bank_10.setImageResource(R.drawable.icon_bank_10_64);
		img_bank_11.setImageResource(R.drawable.icon_bank_11_64);
		img_bank_12.setImageResource(R.drawable.icon_bank_12_64);

		// The list is fetched again from the application singleton for each row, so every caption
		// reflects its contents at this moment.
		lbl_bank_0.setText(MyApplication.getInstance().getBankList().get(0).getName());
		lbl_bank_1.setText(MyApplication.getInstance().getBankList().get(1).getName());
		lbl_bank_2.setText(MyApplication.getInstance().getBankList().get(2).getName());
		lbl_bank_3.setText(MyApplication.getInstance().getBankList().get(3).getName());
		lbl_bank_4.setText(MyApplication.getInstance().getBankList().get(4).getName());
		lbl_bank_5.setText(MyApplication.getInstance().getBankList().get(5).getName());
		lbl_bank_6.setText(MyApplication.getInstance().getBankList().get(6).getName());
		lbl_bank_7.setText(MyApplication.getInstance().getBankList().get(7).getName());
		lbl_bank_8.setText(MyApplication.getInstance().getBankList().get(8).getName());
		lbl_bank_9.setText(MyApplication.getInstance().getBankList().get(9).getName());
		lbl_bank_10.setText(MyApplication.getInstance().getBankList().get(10).getName());
		lbl_bank_11.setText(MyApplication.getInstance().getBankList().get(11).getName());
		lbl_bank_12.setText(MyApplication.getInstance().getBankList().get(12).getName());
	}

	/**
	 * Dispatches on the id of the tapped view; each row branch builds a fresh Bundle and Intent,
	 * so nothing carries over from one tap to the next.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		Bundle bundle = null;

		// Views that were never given this listener never arrive here, so the default branch only
		// covers ids outside the rows and the bar button.
		switch (view.getId()) {
		case R.id.btn_bar_left:
			// Leaving through the bar button sends no data, so the caller sees a cancel with a
			// null Intent.
			setResult(RESULT_CANCELED);
			finish();
			break;

		// Example: a tap on layout_bank_5 follows the same steps with 5, giving bankType 5 and
		// bankName from list entry 5.
		case R.id.layout_bank_0:
			bundle = new Bundle();
			// bankType is the row index itself, not an id read from the list entry.
			bundle.putInt("bankType", 0);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(0).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			// Code 1 is the value of RESULT_FIRST_USER and differs from RESULT_OK, so the caller
			// must check for 1 to know that a bank was picked.
			setResult(1, intent);
			// finish is called right after setResult, so the caller receives this Intent as soon
			// as the screen closes.
			finish();
			break;

		case R.id.layout_bank_1:
			bundle = new Bundle();
			bundle.putInt("bankType", 1);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(1).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_2:
			bundle = new Bundle();
			bundle.putInt("bankType", 2);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(2).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_3:
			bundle = new Bundle();
			bundle.putInt("bankType", 3);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(3).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_4:
			bundle = new Bundle();
			bundle.putInt("bankType", 4);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(4).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_5:
			bundle = new Bundle();
			bundle.putInt("bankType", 5);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(5).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_6:
			bundle = new Bundle();
			bundle.putInt("bankType", 6);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(6).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_7:
			bundle = new Bundle();
			bundle.putInt("bankType", 7);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(7).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_8:
			bundle = new Bundle();
			bundle.putInt("bankType", 8);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(8).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_9:
			bundle = new Bundle();
			bundle.putInt("bankType", 9);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(9).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_10:
			bundle = new Bundle();
			bundle.putInt("bankType", 10);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(10).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_11:
			bundle = new Bundle();
			bundle.putInt("bankType", 11);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(11).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;

		case R.id.layout_bank_12:
			bundle = new Bundle();
			bundle.putInt("bankType", 12);
			bundle.putString("bankName", MyApplication.getInstance().getBankList().get(12).getName());

			intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Treats the hardware back key like the bar button, so both ways out of the screen give the
	 * caller the same cancel result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			// Returning true consumes the key, so the default back handling does not run a second
			// time after finish.
			return true;
		} else {
			// Every other key follows the normal Activity handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	// TD添加：页面开始
	@Override
	public void onResume() {
		super.onResume();
		// Reports to the analytics agent that the page has become visible; it is paired with the
		// onPause call below.
		TCAgent.onResume(this);
	}

	// TD添加：页面结束
	@Override
	public void onPause() {
		super.onPause();
		// Marks the end of the page visit that the analytics agent started timing in onResume.
		TCAgent.onPause(this);
	}
}
