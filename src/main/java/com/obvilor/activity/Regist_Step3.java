/*
 * Checks a registration verification code and, once it is accepted, loads the new user's profile.
 * doOK is reached from the confirm button or the keyboard's Done action. It checks the network and
 * the input, then sends the "tid" extra and the typed code to chkRegCode. On success it records
 * the registration in TalkingData and calls getUserInfo. getUserInfo fills and saves the
 * application's shared user, notifies MainActivity's handler and closes the screen. The proDialog
 * field is shared by both requests, and each callback dismisses it and resets it to null. A text
 * watcher and a focus listener show the clear button only while the focused field holds text.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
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
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class Regist_Step3 extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, View.OnFocusChangeListener {
	private ImageButton btn_bar_left;

	private TextView title;

	private ImageButton btn_clear_code;

	private EditText txt_code;

	private Button btn_ok;

	/**
	 * Registration id read from the "tid" extra; it stays null when the launching intent carries
	 * no extras, and is sent unchanged as the "tid" request parameter.
	 */
	private String id;

	/**
	 * Null means no progress dialog is showing; the null check in doOK stops repeated taps from
	 * stacking a second dialog while a request is in flight.
	 */
	private ProgressDialog proDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_regist_step3);

		this.initView();

		this.loadData();
	}

	private void initView() {
		this.btn_bar_left = (ImageButton) this.findViewById(R.id.btn_bar_left);
		this.title = (TextView) this.findViewById(R.id.title);

		this.btn_clear_code = (ImageButton) this
				.findViewById(R.id.btn_clear_code);
		this.txt_code = (EditText) this.findViewById(R.id.txt_code);
		this.btn_ok = (Button) this.findViewById(R.id.btn_ok);

		this.btn_bar_left.setOnClickListener(this);
		this.btn_clear_code.setOnClickListener(this);
		this.btn_ok.setOnClickListener(this);

		this.txt_code.addTextChangedListener(textWatcher);
		this.txt_code.setOnFocusChangeListener(this);
		this.txt_code.setOnEditorActionListener(this);
	}

	private void loadData() {
		this.btn_bar_left.setImageResource(R.drawable.icon_back);
		this.title.setText("手机认证");

		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			id = bd.getString("tid");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			this.finish();
			break;
		case R.id.btn_ok:
			this.doOK();
			break;
		case R.id.btn_clear_code:
			this.txt_code.setText("");
			break;
		}
	}

	/**
	 * 确定提交
	 */
	private void doOK() {
		// 关闭键盘
		DeviceUtil.hideKeyboard(txt_code);
		// The network check comes before the empty-input check, so an offline user with an empty
		// field sees only the network message.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(Regist_Step3.this, "当前手机没有连入网络！");
		}
		else if (txt_code.getText().toString().equals("")) {
			MsgToastUtil.MsgBox(Regist_Step3.this, "请输入验证码！");
		} else {
			if (proDialog == null) {
				proDialog = MessageHelper.showProgress(Regist_Step3.this, null,
						"正在提交...", false, true, R.drawable.loading);
			}

			RequestParams params = new RequestParams();
			params.put("tid", id);
			params.put("code", txt_code.getText().toString());

			MyHttpRestClient.get("chkRegCode", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// The dialog is dismissed before the result is examined, so it is
							// already gone when getUserInfo starts, and getUserInfo shows none of
							// its own.
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							if (MyApplication.success(response)) {
								JSONObject jsonObject = JSONUtil.getJSONObject(
										response, "content");
								// With a success status but no "content" object, nothing further
								// happens: no message is shown and the screen stays open.
								if (jsonObject != null) {
									String userid = JSONUtil.getString(
											jsonObject, "userid");

									// Analytics record the registration with the returned userid
									// before the profile is fetched, so they fire even if
									// getUserInfo later fails.
									TalkingDataAppCpa.onRegister(userid);

									TCAgent.onEvent(Regist_Step3.this, "zhuce");

									getUserInfo(userid);
								}
							} else {
								MyApplication.showMsgInfo(response, "用户注册失败！");
							}
						}

						// This overload handles a failure whose body is plain text; the next one
						// handles a failure whose body parsed as JSON.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String content, Throwable error) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							MyApplication.showMsgInfo("用户注册失败！");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, JSONObject errorResponse) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							MyApplication.showMsgInfo(errorResponse);
						}
					});

		}
	}

	private void getUserInfo(String userid) {
		// The code has already been accepted at this point, so going offline here only shows a
		// message and leaves the user on this screen.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(Regist_Step3.this, "当前手机没有连入网络！");
		} else {
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			MyHttpRestClient.get("getUserInfo", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							if (MyApplication.success(response)) {
								JSONObject jsonObject = JSONUtil.getJSONObject(
										response, "content");
								if (jsonObject != null) {
									// The shared user is filled first and then written to local
									// storage, so the stored copy holds the new values.
									MyApplication.getInstance().getUser_2()
											.initWithJSONObject(jsonObject);
									MyApplication.getInstance().getUser_2()
											.writeInfoIntoLocal();

									// The message is posted through the static
									// MainActivity.instance, so MainActivity must have been
									// created for this step to succeed.
									Message msg = new Message();
									msg.what = 4369;

									MainActivity.instance.handler
											.sendMessage(msg);

									MsgToastUtil.MsgBox(Regist_Step3.this,
											"用户注册成功！");

									// The activity closes only after a full profile load; every
									// failure path leaves it open so the user can try again.
									Regist_Step3.this.finish();
								}
							} else {
								MyApplication.showMsgInfo(response, "获取用户信息失败！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String content, Throwable error) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							MyApplication.showMsgInfo("获取用户信息失败！");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, JSONObject errorResponse) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							MyApplication.showMsgInfo(errorResponse);
						}
					});
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The check reads the field's current text rather than s; an empty field hides the
			// clear button entirely (GONE, not just invisible).
			if (Regist_Step3.this.txt_code.getText().toString().equals("")) {
				Regist_Step3.this.btn_clear_code.setVisibility(View.GONE);
			} else {
				// The visibility is changed only when it differs, which avoids a redundant call on
				// every keystroke.
				if (Regist_Step3.this.btn_clear_code.getVisibility() != View.VISIBLE) {
					Regist_Step3.this.btn_clear_code.setVisibility(View.VISIBLE);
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

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The view's own focus state is read instead of the hasFocus argument; losing focus always
		// hides the clear button, even when text remains.
		if (((TextView) v).hasFocus()) {
			if (!((TextView) v).getText().toString().equals("")) {
				switch (v.getId()) {
				case R.id.txt_code:
					this.btn_clear_code.setVisibility(View.VISIBLE);
					break;
				}
			}
		} else {
			switch (v.getId()) {
			case R.id.txt_code:
				this.btn_clear_code.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.txt_code:
			// Only the Done action submits. Returning false leaves the event unconsumed, so the
			// default handling of the editor action still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				this.doOK();
			}
			break;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause so the analytics session covers exactly the time this screen
		// is in the foreground.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
