/*
 * Shows the bound phone number, in the masked form given by getHidePhone on the application-wide
 * user, and offers a button that opens BindingPhone to change it. initView binds the views and
 * registers this activity as click listener before loadData fills in the title and the number.
 * When BindingPhone returns with result code 1 for request 1, the label is read again from the
 * same user object, so it shows whatever that screen stored there. Visible time is reported to an
 * analytics agent from onResume and onPause.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;

// 绑定手机
public class BindedPhone extends Activity implements View.OnClickListener {

	private ImageButton btn_bar_left;// 返回
	private TextView title;// 页面标题

	private TextView lbl_phone;// 手机号
	private Button btn_ok;// 更换手机

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_bindedphone);
		initView();
		loadData();
	}

	/**
	 * 初始化页面控件
	 * */
	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		lbl_phone = (TextView) findViewById(R.id.lbl_phone);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_bar_left.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * 加载页面内容
	 * */
	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("绑定手机");
		lbl_phone.setText(MyApplication.getInstance().getUser_2().getHidePhone());
	}

	// 事件处理
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		case R.id.btn_ok:
			Intent intent01 = new Intent(this, BindingPhone.class);
			// Request code 1 is the value onActivityResult matches to refresh the phone label.
			startActivityForResult(intent01, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 子窗体返回触发事件处理方法
	 * */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a refresh. Any other code, such as the standard cancelled or
		// OK codes (0 and -1), leaves the label as it was.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				lbl_phone.setText(MyApplication.getInstance().getUser_2().getHidePhone());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置页面监听事件
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and is reported as handled, while every other key is passed to
		// the superclass.
		boolean nft = false;
		switch (keyCode) {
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
		TCAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
