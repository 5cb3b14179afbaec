/*
 * Shows eleven bank phone-service entries taken from the application-wide bank list, and opens a
 * confirmation dialog carrying a bank's number when the user taps its entry. onCreate sets the
 * layout. initView then binds the back button, the title and the eleven entry buttons, and
 * registers this activity as their click listener. loadData fills in the title and the button
 * labels. onClick maps each button id to the same index in the bank list, and the time spent on
 * the screen is reported to an analytics agent from onResume and onPause.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;

// 忘记开户行
public class BankServer extends Activity implements View.OnClickListener {

	private ImageButton btn_bar_left;// 返回
	private TextView title;// 页面标题

	/**
	 * Buttons 0 to 10 match entries 0 to 10 of the bank list by index, both for the label set in
	 * loadData and for the number sent in onClick.
	 */
	private Button btn_telbank_0;// 电话客服
	private Button btn_telbank_1;// 电话客服
	private Button btn_telbank_2;// 电话客服
	private Button btn_telbank_3;// 电话客服
	private Button btn_telbank_4;// 电话客服
	private Button btn_telbank_5;// 电话客服
	private Button btn_telbank_6;// 电话客服
	private Button btn_telbank_7;// 电话客服
	private Button btn_telbank_8;// 电话客服
	private Button btn_telbank_9;// 电话客服
	private Button btn_telbank_10;// 电话客服

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches the content view
		// and would return null for every id otherwise, making the listener calls in initView
		// fail.
		setContentView(R.layout.view_bankserver);
		// initView has to run first because loadData writes to the views it assigns.
		initView();
		loadData();
	}

	/**
	 * 初始化页面控件
	 * */
	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		btn_telbank_0 = (Button) findViewById(R.id.btn_telbank_0);
		btn_telbank_1 = (Button) findViewById(R.id.btn_telbank_1);
		btn_telbank_2 = (Button) findViewById(R.id.btn_telbank_2);
		btn_telbank_3 = (Button) findViewById(R.id.btn_telbank_3);
		btn_telbank_4 = (Button) findViewById(R.id.btn_telbank_4);
		btn_telbank_5 = (Button) findViewById(R.id.btn_telbank_5);
		btn_telbank_6 = (Button) findViewById(R.id.btn_telbank_6);
		btn_telbank_7 = (Button) findViewById(R.id.btn_telbank_7);
		btn_telbank_8 = (Button) findViewById(R.id.btn_telbank_8);
		btn_telbank_9 = (Button) findViewById(R.id.btn_telbank_9);
		btn_telbank_10 = (Button) findViewById(R.id.btn_telbank_10);

		// One listener, this activity, serves every button, and onClick tells them apart by view
		// id.
		btn_bar_left.setOnClickListener(this);
		btn_telbank_0.setOnClickListener(this);
		btn_telbank_1.setOnClickListener(this);
		btn_telbank_2.setOnClickListener(this);
		btn_telbank_3.setOnClickListener(this);
		btn_telbank_4.setOnClickListener(this);
		btn_telbank_5.setOnClickListener(this);
		btn_telbank_6.setOnClickListener(this);
		btn_telbank_7.setOnClickListener(this);
		btn_telbank_8.setOnClickListener(this);
		btn_telbank_9.setOnClickListener(this);
		btn_telbank_10.setOnClickListener(this);
	}

	/**
	 * 加载页面内容
	 * */
	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("忘记开户行");
		// Each label is the entry's getNameTel value. Indices 0 through 10 are read directly, so
		// the bank list must already hold at least eleven entries when this screen is created, and
		// entries past index 10 are never shown.
		btn_telbank_0.setText(MyApplication.getInstance().getBankList().get(0).getNameTel());
		btn_telbank_1.setText(MyApplication.getInstance().getBankList().get(1).getNameTel());
		btn_telbank_2.setText(MyApplication.getInstance().getBankList().get(2).getNameTel());
		btn_telbank_3.setText(MyApplication.getInstance().getBankList().get(3).getNameTel());
		btn_telbank_4.setText(MyApplication.getInstance().getBankList().get(4).getNameTel());
		btn_telbank_5.setText(MyApplication.getInstance().getBankList().get(5).getNameTel());
		btn_telbank_6.setText(MyApplication.getInstance().getBankList().get(6).getNameTel());
		btn_telbank_7.setText(MyApplication.getInstance().getBankList().get(7).getNameTel());
		btn_telbank_8.setText(MyApplication.getInstance().getBankList().get(8).getNameTel());
		btn_telbank_9.setText(MyApplication.getInstance().getBankList().get(9).getNameTel());
		btn_telbank_10.setText(MyApplication.getInstance().getBankList().get(10).getNameTel());
		// The underline marks each entry as tappable. It is added to the paint's existing flags
		// (anti-aliasing among them), which setFlags alone would replace.
		btn_telbank_0.getPaint().setFlags(btn_telbank_0.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_1.getPaint().setFlags(btn_telbank_1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_2.getPaint().setFlags(btn_telbank_2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_3.getPaint().setFlags(btn_telbank_3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_4.getPaint().setFlags(btn_telbank_4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_5.getPaint().setFlags(btn_telbank_5.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_6.getPaint().setFlags(btn_telbank_6.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_7.getPaint().setFlags(btn_telbank_7.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_8.getPaint().setFlags(btn_telbank_8.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_9.getPaint().setFlags(btn_telbank_9.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_telbank_10.getPaint().setFlags(btn_telbank_10.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	// 事件处理
	public void onClick(View view) {
		// Every entry case builds the same extras: valueType is always 0, and valueString is the
		// getTel value of the bank at the button's index. For example, tapping btn_telbank_3 sends
		// getBankList().get(3).getTel(). The list is read again at click time, so if the list
		// changed after loadData, the button would show the old label but send the new number.
		switch (view.getId()) {
		case R.id.btn_bar_left:
			// The title-bar back button closes this screen, just as the hardware back key does in
			// onKeyDown.
			finish();
			break;
		case R.id.btn_telbank_0:
			Bundle bundle0 = new Bundle();
			bundle0.putInt("valueType", 0);
			bundle0.putString("valueString", MyApplication.getInstance().getBankList().get(0).getTel());
			// The dialog gets its values only through these extras, and startActivity asks for no
			// result, so nothing in this activity reacts to how the dialog is closed.
			Intent intent0 = new Intent(this, Dialog_OkCancel.class);
			intent0.putExtras(bundle0);
			startActivity(intent0);
			break;
		case R.id.btn_telbank_1:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("valueType", 0);
			bundle1.putString("valueString", MyApplication.getInstance().getBankList().get(1).getTel());
			Intent intent1 = new Intent(this, Dialog_OkCancel.class);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.btn_telbank_2:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("valueType", 0);
			bundle2.putString("valueString", MyApplication.getInstance().getBankList().get(2).getTel());
			Intent intent2 = new Intent(this, Dialog_OkCancel.class);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.btn_telbank_3:
			Bundle bundle3 = new Bundle();
			bundle3.putInt("valueType", 0);
			bundle3.putString("valueString", MyApplication.getInstance().getBankList().get(3).getTel());
			Intent intent3 = new Intent(this, Dialog_OkCancel.class);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			break;
		case R.id.btn_telbank_4:
			Bundle bundle4 = new Bundle();
			bundle4.putInt("valueType", 0);
			bundle4.putString("valueString", MyApplication.getInstance().getBankList().get(4).getTel());
			Intent intent4 = new Intent(this, Dialog_OkCancel.class);
			intent4.putExtras(bundle4);
			startActivity(intent4);
			break;
		case R.id.btn_telbank_5:
			Bundle bundle5 = new Bundle();
			bundle5.putInt("valueType", 0);
			bundle5.putString("valueString", MyApplication.getInstance().getBankList().get(5).getTel());
			Intent intent5 = new Intent(this, Dialog_OkCancel.class);
			intent5.putExtras(bundle5);
			startActivity(intent5);
			break;
		case R.id.btn_telbank_6:
			Bundle bundle6 = new Bundle();
			bundle6.putInt("valueType", 0);
			bundle6.putString("valueString", MyApplication.getInstance().getBankList().get(6).getTel());
			Intent intent6 = new Intent(this, Dialog_OkCancel.class);
			intent6.putExtras(bundle6);
			startActivity(intent6);
			break;
		case R.id.btn_telbank_7:
			Bundle bundle7 = new Bundle();
			bundle7.putInt("valueType", 0);
			bundle7.putString("valueString", MyApplication.getInstance().getBankList().get(7).getTel());
			Intent intent7 = new Intent(this, Dialog_OkCancel.class);
			intent7.putExtras(bundle7);
			startActivity(intent7);
			break;
		case R.id.btn_telbank_8:
			Bundle bundle8 = new Bundle();
			bundle8.putInt("valueType", 0);
			bundle8.putString("valueString", MyApplication.getInstance().getBankList().get(8).getTel());
			Intent intent8 = new Intent(this, Dialog_OkCancel.class);
			intent8.putExtras(bundle8);
			startActivity(intent8);
			break;
		case R.id.btn_telbank_9:
			Bundle bundle9 = new Bundle();
			bundle9.putInt("valueType", 0);
			bundle9.putString("valueString", MyApplication.getInstance().getBankList().get(9).getTel());
			Intent intent9 = new Intent(this, Dialog_OkCancel.class);
			intent9.putExtras(bundle9);
			startActivity(intent9);
			break;
		case R.id.btn_telbank_10:
			Bundle bundle10 = new Bundle();
			bundle10.putInt("valueType", 0);
			bundle10.putString("valueString", MyApplication.getInstance().getBankList().get(10).getTel());
			Intent intent10 = new Intent(this, Dialog_OkCancel.class);
			intent10.putExtras(bundle10);
			startActivity(intent10);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

	/**
	 * 设置页面监听事件
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// nft records whether the key press was handled and is the value returned.
		boolean nft = false;
		switch (keyCode) {
		// Back is consumed here by finishing and returning true, so the superclass back handling
		// never runs. Every other key goes to super, whose result is returned unchanged.
		case KeyEvent.KEYCODE_BACK:
			finish();
			nft = true;
			break;
		default:
			nft = super.onKeyDown(keyCode, event);
			break;
		}
		return nft;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This call is paired with TCAgent.onPause below so the agent sees each time the screen
		// becomes visible and each time it leaves. Each call comes after the superclass lifecycle
		// call.
		TCAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
