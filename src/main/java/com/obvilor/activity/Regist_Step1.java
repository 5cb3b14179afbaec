/*
 * First registration screen: it collects a user name, a password and a repeated password, checks
 * them on the device, then posts the user name and password to the "checkUser" endpoint through
 * MyHttpRestClient. Each input has a clear button that the text watchers and the focus listener
 * show or hide depending on whether the field has text and focus. The next button and the done
 * action on the repeat field both run doNext. A successful response passes both values in a Bundle
 * to Regist_Step2 and closes this screen. proDialog is shared between doNext and the response
 * callbacks, which dismiss it and reset it to null.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class Regist_Step1 extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, View.OnFocusChangeListener {

	private ImageButton btn_bar_left;

	private TextView title;

	private ImageButton btn_clear_user;
	private ImageButton btn_clear_pwd;
	private ImageButton btn_clear_repwd;

	private EditText txt_user;
	private EditText txt_pwd;
	private EditText txt_repwd;

	private Button btn_next;

	/**
	 * Null whenever no request is pending; doNext only creates a dialog while this is null, and
	 * every response callback dismisses it and sets it back to null.
	 */
	private ProgressDialog proDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_regist_step1);

		// initView must run first, because loadData writes into btn_bar_left and title, which
		// initView looks up.
		initView();
		loadData();
	}

	private void initView() {
		btn_bar_left = (ImageButton) this.findViewById(R.id.btn_bar_left);
		title = (TextView) this.findViewById(R.id.title);

		btn_clear_user = (ImageButton) this.findViewById(R.id.btn_clear_user);
		btn_clear_pwd = (ImageButton) this.findViewById(R.id.btn_clear_pwd);
		btn_clear_repwd = (ImageButton) this.findViewById(R.id.btn_clear_repwd);

		txt_user = (EditText) this.findViewById(R.id.txt_user);
		txt_pwd = (EditText) this.findViewById(R.id.txt_pwd);
		txt_repwd = (EditText) this.findViewById(R.id.txt_repwd);

		btn_next = (Button) this.findViewById(R.id.btn_next);

		btn_bar_left.setOnClickListener(this);
		btn_clear_user.setOnClickListener(this);
		btn_clear_pwd.setOnClickListener(this);
		btn_clear_repwd.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		txt_user.addTextChangedListener(userWatcher);
		txt_user.setOnFocusChangeListener(this);

		txt_pwd.addTextChangedListener(pwdWatcher);
		txt_pwd.setOnFocusChangeListener(this);

		txt_repwd.addTextChangedListener(repwdWatcher);
		txt_repwd.setOnFocusChangeListener(this);
		// Only the repeat-password field listens for editor actions, so finishing the last field
		// submits the form.
		txt_repwd.setOnEditorActionListener(this);
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("注册");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		case R.id.btn_clear_user:
			txt_user.setText("");
			break;
		case R.id.btn_clear_pwd:
			txt_pwd.setText("");
			break;
		case R.id.btn_clear_repwd:
			txt_repwd.setText("");
			break;
		case R.id.btn_next:
			doNext();
			break;
		}
	}
	
	/**
	 * The checks run in a fixed order, and the first failure shows a toast and returns, so one tap
	 * gives at most one message and no request is sent until every check passes. Example: user
	 * "abc" with password "12345" passes both empty checks but stops at the length check, since 5
	 * < 6.
	 */
	private void doNext() {
		DeviceUtil.hideKeyboard(txt_repwd);
		
		// 判断网络是否连接
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");

			return;
		}

		if (txt_user.getText().toString().equals("")) {
			MsgToastUtil.MsgBox(this, "请输入用户名！");

			return;
		}

		if (txt_pwd.getText().toString().equals("")) {
			MsgToastUtil.MsgBox(this, "请输入密码！");

			return;
		}
		
		// Exactly six characters passes; the check rejects only lengths below six.
		if (txt_pwd.getText().toString().length() < 6) {
			MsgToastUtil.MsgBox(this, "密码不能少于6位！");

			return;
		}

		// The comparison is exact, so an empty repeat field fails here whenever the password is
		// non-empty.
		if (!txt_pwd.getText().toString()
				.equals(txt_repwd.getText().toString())) {
			MsgToastUtil.MsgBox(this, "2次密码输入不一置！");

			return;
		}

		// 网络连接，进行异步请求联网
		if (proDialog == null) {
			proDialog = MessageHelper.showProgress(this, null,
					"正在提交...", false, true,
					R.drawable.loading);
		}

		// Only the user name and the password are sent; the repeated password is used solely for
		// the local comparison.
		RequestParams params = new RequestParams();
		params.put("userName", txt_user.getText().toString());
		params.put("password", txt_pwd.getText().toString());

		MyHttpRestClient.post("checkUser", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}

						if (MyApplication.success(response)) {
							// 跳转
							Intent intent = new Intent(Regist_Step1.this,
									Regist_Step2.class);
							// The fields are read again inside the callback, so any edit made
							// while the request was pending is what gets passed to the next
							// screen.
							Bundle bundle = new Bundle();
							bundle.putString("userName", txt_user.getText()
									.toString());
							bundle.putString("password", txt_pwd.getText()
									.toString());

							intent.putExtras(bundle);
							startActivity(intent);

							// Finishing here removes this screen from the back stack once the next
							// one has been started.
							finish();
						} else {
							MyApplication.showMsgInfo(response, "用户名检查失败！");
						}
					}

					// This overload handles a failure with a plain string body and shows fixed
					// text; the overload below receives a JSON body and hands it to showMsgInfo
					// instead.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable e) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}

						MyApplication.showMsgInfo("用户名检查失败！");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, JSONObject response) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}

						MyApplication.showMsgInfo(response);
					}
				});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (((TextView) v).hasFocus()) {
			if (((TextView) v).getText().toString().equals("")) {
				return;
			}

			switch (v.getId()) {
			case R.id.txt_user:
				btn_clear_user.setVisibility(View.VISIBLE);
				break;
			case R.id.txt_pwd:
				btn_clear_pwd.setVisibility(View.VISIBLE);
				break;
			case R.id.txt_repwd:
				btn_clear_repwd.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.txt_user:
				btn_clear_user.setVisibility(View.GONE);
				break;
			case R.id.txt_pwd:
				btn_clear_pwd.setVisibility(View.GONE);
				break;
			case R.id.txt_repwd:
				btn_clear_repwd.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Returns false in every case, so the editor's default handling of the action still runs after
	 * doNext.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.txt_repwd:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				doNext();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Back finishes the screen and reports the key as handled; every other key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * Hides the user clear button when the field is empty and shows it otherwise; the visibility
	 * check skips setting VISIBLE again when the button is already shown.
	 */
	private TextWatcher userWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (txt_user.getText().toString().equals("")) {
				btn_clear_user.setVisibility(View.GONE);
			} else {
				if (btn_clear_user.getVisibility() != View.VISIBLE) {
					btn_clear_user.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Same rule as userWatcher, applied to the password field and its clear button.
	 */
	private TextWatcher pwdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (txt_pwd.getText().toString().equals("")) {
				btn_clear_pwd.setVisibility(View.GONE);
			} else {
				if (btn_clear_pwd.getVisibility() != View.VISIBLE) {
					btn_clear_pwd.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Same rule as userWatcher, applied to the repeat field and its clear button.
	 */
	private TextWatcher repwdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (txt_repwd.getText().toString().equals("")) {
				btn_clear_repwd.setVisibility(View.GONE);
			} else {
				if (btn_clear_repwd.getVisibility() != View.VISIBLE) {
					btn_clear_repwd.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Each onResume call to TCAgent is paired with the onPause call below.
	 */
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
