/*
 * Collects free-text feedback and submits it with a GET request to the "suggest" endpoint. A text
 * watcher and a focus listener both drive the clear button: the watcher shows it whenever the text
 * becomes non-empty and hides it when the text is empty, while the focus listener hides it on
 * losing focus and shows it on gaining focus with text present. doOk checks the network and the
 * input, shows a progress dialog and sends the content, adding userid only for a logged-in user.
 * Only a successful response closes the screen; on any failure it stays open and the typed text
 * remains.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈界面
 * 
 */

public class FeedBack extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	private ImageButton btn_bar_left, btn_clear_info;
	private TextView title;
	private EditText txt_info;
	private Button btn_ok;

	/**
	 * Non-null only while a submission is in progress; each callback dismisses and clears it, so
	 * repeated taps during a request reuse the same dialog.
	 */
	private ProgressDialog proDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_feedback);

		initView();
		loadData();
	}

	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		txt_info = (EditText) findViewById(R.id.txt_info);
		btn_clear_info = (ImageButton) findViewById(R.id.btn_clear_info);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		btn_bar_left.setOnClickListener(this);
		btn_clear_info.setOnClickListener(this);
		txt_info.addTextChangedListener(textWatcher1);
		txt_info.setOnFocusChangeListener(this);
		btn_ok.setOnClickListener(this);
	}

	private void loadData() {
		// 初始化
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("意见反馈");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		case R.id.btn_ok:
			doOk();
			break;
		case R.id.btn_clear_info:
			txt_info.setText("");
			break;
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus shows the clear button only if there is text; losing focus always hides
		// it, whatever the text.
		if (((TextView) v).hasFocus()) {
			if (!((TextView) v).getText().toString().equals("")) {
				switch (v.getId()) {
				case R.id.txt_info:
					btn_clear_info.setVisibility(View.VISIBLE);
					break;
				}
			}
		} else {
			switch (v.getId()) {
			case R.id.txt_info:
				btn_clear_info.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Only onTextChanged does any work; the other two callbacks are required by the interface.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing the field with btn_clear_info also arrives here with empty text, which
			// hides the button again.
			if (txt_info.getText().toString().equals("")) {
				btn_clear_info.setVisibility(View.GONE);
			} else {
				if (btn_clear_info.getVisibility() != View.VISIBLE) {
					btn_clear_info.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private void doOk() {
		// 检查网络状态
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			return;
		}
		// Only a completely empty string is rejected; text made of spaces alone is still
		// submitted.
		if (txt_info.getText().toString().equals("")) {
			MsgToastUtil.MsgBox(this, "输入意见与建议！");
			return;
		}
		
		if (proDialog == null) {
			proDialog = MessageHelper.showProgress(this, null, "正在提交...", false, true, R.drawable.loading);
		}
		RequestParams params = new RequestParams();
		// Anonymous feedback leaves userid out of the request entirely rather than sending an
		// empty value.
		if(MyApplication.getInstance().getUser_2().isLogin()) {
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
		}
		params.put("content", txt_info.getText().toString());
		params.put("fFrom", "2");

		MyHttpRestClient.get("suggest", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				// The activity finishes only on success, so after a failure the user can retry
				// without retyping.
				if (MyApplication.success(response)) {
					MsgToastUtil.MsgBox(FeedBack.this, "反馈信息提交成功！");
					FeedBack.this.finish();
				} else {
					MyApplication.showMsgInfo(response, "反馈信息提交失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				MyApplication.showMsgInfo("反馈信息提交失败！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				MyApplication.showMsgInfo(errorResponse);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBool = false;

		// Back closes the screen immediately and discards any unsent text.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
