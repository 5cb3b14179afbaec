/*
 * Shows the current user's account amounts and is the entry point to withdrawal and recharge. A
 * GET to "kyye" fills four labels and keeps two of the values as doubles, which are handed to the
 * withdrawal screen. A withdrawal tap checks account setup in a fixed order and opens the screen
 * for the first missing step, and only opens GetCash when every check passes. A child screen
 * started with request code 1 that returns result code 1 causes the amounts to be fetched again.
 * The progress dialog field is shared by all requests: it is created only when null, and each
 * callback dismisses it and clears it.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyBalance extends Activity implements View.OnClickListener {

	/**
	 * Public static handle to the live screen for code outside this class; initView sets it, and
	 * onDestroy clears it only when it still points at this instance.
	 */
	public static MyBalance instance = null;

	private ImageButton btn_bar_left;

	private TextView title;

	private TextView lbl_balance, lbl_allamt, lbl_freecashamt, lbl_frozenamt;

	private LinearLayout layout_getcash, layout_rechange;

	private ProgressDialog proDialog = null;
	
	/**
	 * Parsed from the last successful response and passed to GetCash; it stays 0.0 until a
	 * response arrives, so tapping withdraw before loading finishes sends 0.0.
	 */
	private Double myBalance = 0.0;
	
	/**
	 * Kept the same way as myBalance, from the "mfed" field, and also passed to GetCash.
	 */
	private Double freeCash = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_mybalance);

		// initView has to run first, because loadData and getMyBalance use the views it looks up.
		initView();

		loadData();
	}

	private void initView() {
		instance = this;

		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);

		lbl_balance = (TextView) findViewById(R.id.lbl_balance);
		lbl_allamt = (TextView) findViewById(R.id.lbl_allamt);
		lbl_freecashamt = (TextView) findViewById(R.id.lbl_freecashamt);
		lbl_frozenamt = (TextView) findViewById(R.id.lbl_frozenamt);
		layout_rechange = (LinearLayout) findViewById(R.id.layout_rechange);
		layout_getcash = (LinearLayout) findViewById(R.id.layout_getcash);

		btn_bar_left.setOnClickListener(this);
		layout_rechange.setOnClickListener(this);
		layout_getcash.setOnClickListener(this);
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		
		title.setText("可用余额");

		getMyBalance();
	}

	/**
	 * 获取我的余额
	 */
	private void getMyBalance() {
		// Returns before creating the dialog or sending the request, so the labels and stored
		// amounts keep whatever they held before.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			return;
		}

		// If a dialog is already showing, it is reused instead of a second one being stacked on
		// top.
		if (proDialog == null) {
			proDialog = MessageHelper.showProgress(this, null, "正在加载...",
					false, true, R.drawable.loading);
		}

		RequestParams params = new RequestParams();
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());

		MyHttpRestClient.get("kyye", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				// Clearing the field after dismissing lets the next request's null check create a
				// fresh dialog.
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (MyApplication.success(response)) {					
					JSONObject jsonContent = JSONUtil.getJSONObject(response,
							"content");
					// When "content" is missing, the labels and both stored amounts keep their
					// previous values.
					if (jsonContent != null) {						
						lbl_balance.setText(JSONUtil.getString(jsonContent, "fSjje"));
						// The same "fSjje" text goes to the label unchanged and is parsed into the
						// double passed on to GetCash.
						myBalance = Double.parseDouble(JSONUtil.getString(jsonContent, "fSjje")); 
						
						lbl_allamt.setText(JSONUtil.getString(jsonContent, "zhze"));
						
						lbl_freecashamt.setText(JSONUtil.getString(jsonContent, "mfed"));
						freeCash = Double.parseDouble(JSONUtil.getString(jsonContent, "mfed"));
						
						lbl_frozenamt.setText(JSONUtil.getString(jsonContent, "fDjje"));
					}

				} else {
					MyApplication.showMsgInfo(response, "获取可用余额失败！");
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					java.lang.String errorResponse, java.lang.Throwable e) {

				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				MyApplication.showMsgInfo("获取可用余额失败！");
			}

			public void onFailure(int statusCode, Header[] headers,
					java.lang.Throwable e, org.json.JSONObject errorResponse) {

				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				MyApplication.showMsgInfo(errorResponse);
			};
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			this.finish();
			break;
		//提现
		case R.id.layout_getcash:
			// Only the first unmet requirement is handled per tap; for example, a user with a
			// bound phone but no real-name check is sent to AuthenTication, even if no card is
			// bound either.
			if (!MyApplication.getInstance().getUser_2().isPhoneTication()) {
				Intent intent = new Intent(this, BindingPhone.class);
				this.startActivity(intent);
				MsgToastUtil.MsgBox(this, "你还没有绑定手机号码，请先绑定手机！");
			} 
			else if (!MyApplication.getInstance().getUser_2().isAuthenTication()) {
				Intent intent = new Intent(this, AuthenTication.class);
				Bundle bundle = new Bundle();
				bundle.putInt("showType", 0);
				intent.putExtras(bundle);
				this.startActivity(intent);
				MsgToastUtil.MsgBox(this, "你还没有通过实名认证，请先进行实名认证！");
			}
			else if (!MyApplication.getInstance().getUser_2().isChangedbusinessPwd()) {
				Intent intent = new Intent(this, Modify_PWD.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				
				intent.putExtras(bundle);
				
				this.startActivity(intent);
				MsgToastUtil.MsgBox(this, "你还没有设置交易密码，请先设置交易密码！");				
			}
			else if (MyApplication.getInstance().getUser_2().getCardCode().equals("")) {
				Intent intent = new Intent(this, BankCard_Add.class);
				this.startActivity(intent);
				MsgToastUtil.MsgBox(this, "你还没有绑定银行卡，请先绑定你的银行卡！");
			}
			else
			{
				Intent intent = new Intent(this, GetCash.class);	
				Bundle bundle = new Bundle();
				bundle.putDouble("myBalance", myBalance);
				bundle.putDouble("freeCash", freeCash);
				intent.putExtras(bundle);
				// Request code 1 lets onActivityResult reload the amounts when GetCash returns
				// result code 1.
				this.startActivityForResult(intent, 1);
			}
			break;		
		//充值
		case R.id.layout_rechange:
			// Recharge opens directly, without the setup checks that withdrawal uses.
			Intent intent1 = new Intent(this, ReChargeNewLL.class);
			this.startActivityForResult(intent1, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a reload; RESULT_OK (-1) and RESULT_CANCELED (0) leave the
		// labels as they are.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				getMyBalance();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 检查充值条件
	 */
	private void doCheck() {
			
		// Runs the phone, real-name and bank-card checks (without the trade-password step), then
		// asks "checkBank" whether the bound card can be used before recharging.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			return;
		}
		
		if (!MyApplication.getInstance().getUser_2().isPhoneTication()) {
			Intent intent = new Intent(this, BindingPhone.class);
			this.startActivity(intent);
			MsgToastUtil.MsgBox(this, "你还没有绑定手机号码，请先绑定手机！");
		} 
		else if (!MyApplication.getInstance().getUser_2().isAuthenTication()) {
			Intent intent = new Intent(this, AuthenTication.class);
			Bundle bundle = new Bundle();
			bundle.putInt("showType", 0);
			
			this.startActivity(intent);
			MsgToastUtil.MsgBox(this, "你还没有通过实名认证，请先进行实名认证！");
		}
		else if (MyApplication.getInstance().getUser_2().getCardCode().equals("")) {
			Intent intent = new Intent(this, BankCard_Add.class);
			this.startActivity(intent);
			MsgToastUtil.MsgBox(this, "你还没有绑定银行卡，请先绑定你的银行卡！");
		}
		else
		{
			if (proDialog == null) {
				proDialog = MessageHelper.showProgress(this, null, "正在加载...",
						false, true, R.drawable.loading);
			}

			RequestParams params = new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());

			MyHttpRestClient.get("checkBank", params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}

					// On success, ReChargeLL is started with request code 1, so a return with
					// result code 1 refreshes the amounts; otherwise the user is sent to BankCard
					// along with the server's message or the default one.
					if (MyApplication.success(response)) {
						Intent intent = new Intent(MyBalance.this, ReChargeLL.class);
						MyBalance.this.startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent(MyBalance.this, BankCard.class);
						MyBalance.this.startActivity(intent);
						MyApplication.showMsgInfo(response, "你绑定的银行卡不支持充值，请联系客服更换！");
					}
				}

				public void onFailure(int statusCode, Header[] headers,
						java.lang.String errorResponse, java.lang.Throwable e) {

					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}

					MyApplication.showMsgInfo("获取银行卡状态失败！");
				}

				public void onFailure(int statusCode, Header[] headers,
						java.lang.Throwable e, org.json.JSONObject errorResponse) {

					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				};
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes directly and returns true, so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// TCAgent's resume and pause calls are kept paired with the activity's own lifecycle.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// the static field must not keep a closed screen and its views
		if (instance == this) instance = null;
		super.onDestroy();
	}
}
