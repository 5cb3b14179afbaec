/*
 * Shows a two-button confirmation screen whose wording and OK action depend on the string and
 * integer passed in the launching intent as "valueString" and "valueType". loadData reads both
 * extras once during onCreate and fills the two labels. onClick later reuses the same two fields
 * to dial a number, open a URI or copy text, then returns result 1 and finishes. The cancel button
 * and the back key both return RESULT_CANCELED, and onResume/onPause forward to TCAgent.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;

import me.dawson.kisstools.utils.MsgToastUtil;

/**
 * 提示信息弹层
 * 
 */

public class Dialog_OkCancel extends Activity implements View.OnClickListener {
	private Button btn_pop_cancel, btn_pop_ok;
	private TextView lbl_tips1, lbl_tips2;

	/**
	 * Set only from the intent extras in loadData, and read again by onClick, so the OK action
	 * always matches the text shown.
	 */
	private String valueString;
	/**
	 * 0 dials, 1 opens a link, 2 copies text and 3 only shows a message; the same number selects
	 * both the labels and the OK action.
	 */
	private int valueType;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog_2);

		this.initView();
		this.loadData();
	}

	private void initView() {
		btn_pop_cancel = (Button) findViewById(R.id.btn_pop_cancel);
		btn_pop_ok = (Button) findViewById(R.id.btn_pop_ok);
		lbl_tips1 = (TextView) findViewById(R.id.lbl_tips1);
		lbl_tips2 = (TextView) findViewById(R.id.lbl_tips2);

		btn_pop_cancel.setOnClickListener(this);
		btn_pop_ok.setOnClickListener(this);
	}

	private void loadData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			valueString = bundle.getString("valueString");
			valueType = bundle.getInt("valueType");

			// A type outside 0–3 changes no label, so the layout's own text stays visible.
			switch (valueType) {
			case 0: // 拨打电话
				lbl_tips1.setText("是否拨打：");
				lbl_tips2.setText(valueString);
				break;
			case 1: // 访问链接
				lbl_tips1.setText("是否访问：");
				lbl_tips2.setText(valueString);
				lbl_tips2.setTextColor(getResources().getColor(R.color.blue));
				break;
			case 2: // 复制文字到剪贴板
				lbl_tips1.setText("是否复制：");
				lbl_tips2.setText(valueString);
				break;
			case 3: // 仅显示提示文字
				lbl_tips1.setText(valueString);
				lbl_tips2.setVisibility(View.GONE);
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		Intent intent;
		Uri uri;

		switch (v.getId()) {
		case R.id.btn_pop_ok:
			// Type 3, or any unmatched type, runs no action here, so OK simply closes with result
			// 1.
			switch (valueType) {
			case 0:
				// An empty string skips the call, but the dialog still closes with result 1 below.
				if (!valueString.equals("")) {
					uri = Uri.parse("tel:" + valueString);
					intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
				break;
			case 1:
				if (!valueString.equals("")) {
					uri = Uri.parse(valueString);
					intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				break;
			case 2:
				// 得到剪贴板管理器
				ClipboardManager clip = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);

				// The clip label "data" is only a description; the copied text is valueString
				// itself.
				ClipData textCd = ClipData.newPlainText("data", valueString);
				clip.setPrimaryClip(textCd);

				MsgToastUtil.MsgBox(this, "内容已经复制到剪贴板！");
				break;
			}

			// Result 1 is returned for every OK press, whether or not an action actually ran.
			setResult(1);
			finish();
			break;
		case R.id.btn_pop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBool = false;

		// Back is treated exactly like the cancel button and is consumed, so the default back
		// handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();

			returnBool = true;
		} else {
			returnBool = super.onKeyDown(keyCode, event);
		}

		return returnBool;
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
