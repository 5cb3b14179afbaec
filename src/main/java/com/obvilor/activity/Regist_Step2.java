/*
 * Second registration screen: it takes the user name and password from the extras sent by the
 * first screen, collects a phone number and a txt_tuser value, checks the phone number, and posts
 * all four values to the "reg" endpoint. Each field has a clear button that the watchers and the
 * focus listener show or hide depending on its text and focus. On a successful response it reads
 * "tid" from the response's "content" object, passes it to Regist_Step3 and finishes. proDialog is
 * created in doNext and dismissed and reset to null by whichever response callback runs.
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

import me.dawson.kisstools.utils.CommonUtil;
import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class Regist_Step2 extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, View.OnFocusChangeListener {

	private ImageButton btn_bar_left;

	private TextView title;

	private ImageButton btn_clear_phone;
	private ImageButton btn_clear_tuser;

	private EditText txt_phone;
	private EditText txt_tuser;

	private Button btn_next;

	private ProgressDialog proDialog = null;

	/**
	 * Empty until loadData copies the extras. If a Bundle exists but lacks a key, Bundle.getString
	 * returns null and replaces this default.
	 */
	private String userName = "";
	private String password = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_regist_step2);

		initView();
		loadData();
	}

	private void initView() {
		btn_bar_left = (ImageButton) this.findViewById(R.id.btn_bar_left);
		title = (TextView) this.findViewById(R.id.title);

		btn_clear_phone = (ImageButton) this.findViewById(R.id.btn_clear_phone);
		btn_clear_tuser = (ImageButton) this.findViewById(R.id.btn_clear_tuser);

		txt_phone = (EditText) this.findViewById(R.id.txt_phone);
		txt_tuser = (EditText) this.findViewById(R.id.txt_tuser);

		btn_next = (Button) this.findViewById(R.id.btn_next);

		btn_bar_left.setOnClickListener(this);
		btn_clear_phone.setOnClickListener(this);
		btn_clear_tuser.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		txt_phone.addTextChangedListener(phoneWatcher);
		txt_phone.setOnFocusChangeListener(this);
		// Both fields run doNext on the done action, so either one can submit the form.
		txt_phone.setOnEditorActionListener(this);

		txt_tuser.addTextChangedListener(tuserWatcher);
		txt_tuser.setOnFocusChangeListener(this);
		txt_tuser.setOnEditorActionListener(this);
	}

	/**
	 * Runs after initView, because it writes into btn_bar_left and title, which initView looks up.
	 */
	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("注册");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}
	}

	@Override
	public void onClick(View v) {
		// Clearing a field changes its text, which lets that field's watcher hide its clear button
		// again.
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		case R.id.btn_clear_phone:
			txt_phone.setText("");
			break;
		case R.id.btn_clear_tuser:
			txt_tuser.setText("");
			break;
		case R.id.btn_next:
			doNext();
			break;
		}
	}

	/**
	 * The checks stop at the first failure with a toast: network first, then an empty phone
	 * number, then the CommonUtil.isHandset format test. txt_tuser is never checked, so it may be
	 * sent empty.
	 */
	private void doNext() {
		DeviceUtil.hideKeyboard(txt_tuser);
		
		// 判断网络是否连接
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");

			return;
		}

		if (txt_phone.getText().toString().equals("")) {
			MsgToastUtil.MsgBox(this, "请输入手机号码！");

			return;
		}

		if (!CommonUtil.isHandset(txt_phone.getText().toString())) {
			MsgToastUtil.MsgBox(this, "手机号码输入不合法！");

			return;
		}

		// 网络连接，进行异步请求联网
		if (proDialog == null) {
			proDialog = MessageHelper.showProgress(this, null,
					"正在提交...", false, true,
					R.drawable.loading);
		}

		// userName and password come from the previous screen, not from any field on this one;
		// mtel and fTjrid are read from the two inputs at submit time.
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("password", password);
		params.put("mtel", txt_phone.getText().toString());
		params.put("fTjrid", txt_tuser.getText().toString());

		MyHttpRestClient.post("reg", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}

						if (MyApplication.success(response)) {
							// Navigation happens only when the response has a "content" object.
							// The tid found there is passed on as the only extra for Regist_Step3.
							JSONObject jsonContent = JSONUtil.getJSONObject(
									response, "content");

							if (jsonContent != null) {
								String tid = JSONUtil.getString(jsonContent,
										"tid");

								// 跳转
								Bundle bundle = new Bundle();
								bundle.putString("tid", tid);

								Intent intent = new Intent(Regist_Step2.this,
										Regist_Step3.class);
								intent.putExtras(bundle);
								startActivity(intent);

								finish();
							}
						} else {
							MyApplication.showMsgInfo(response, "用户注册提交失败！");
						}
					}

					// This overload handles a failure with a plain string body and shows fixed
					// text; the other overload passes its JSON body to showMsgInfo.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable e) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}

						MyApplication.showMsgInfo("用户注册提交失败！");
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
		// Uses the view's own focus state; an empty focused field keeps its button's current
		// visibility, and losing focus always hides the button.
		if (((TextView) v).hasFocus()) {
			if (((TextView) v).getText().toString().equals("")) {
				return;
			}

			switch (v.getId()) {
			case R.id.txt_phone:
				btn_clear_phone.setVisibility(View.VISIBLE);
				break;
			case R.id.txt_tuser:
				btn_clear_tuser.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.txt_phone:
				btn_clear_phone.setVisibility(View.GONE);
				break;
			case R.id.txt_tuser:
				btn_clear_tuser.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.txt_phone:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				doNext();
			}
			break;
		case R.id.txt_tuser:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				doNext();
			}
			break;
		default:
			break;
		}
		// Returns false in every case, so the editor's default handling of the action still runs.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		// Back finishes this screen and reports the key as handled; other keys go to the
		// superclass.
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
	 * Hides the phone clear button when the field is empty and shows it otherwise, skipping the
	 * call when the button is already visible.
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (txt_phone.getText().toString().equals("")) {
				btn_clear_phone.setVisibility(View.GONE);
			} else {
				if (btn_clear_phone.getVisibility() != View.VISIBLE) {
					btn_clear_phone.setVisibility(View.VISIBLE);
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
	 * Same rule as phoneWatcher, applied to txt_tuser and its clear button.
	 */
	private TextWatcher tuserWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (txt_tuser.getText().toString().equals("")) {
				btn_clear_tuser.setVisibility(View.GONE);
			} else {
				if (btn_clear_tuser.getVisibility() != View.VISIBLE) {
					btn_clear_tuser.setVisibility(View.VISIBLE);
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
