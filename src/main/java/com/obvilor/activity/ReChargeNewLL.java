/*
 * Recharges the logged-in user's account through a chain of three server requests and a mobile
 * payment component. loadData shows or hides the bank, identity, card and payment-password inputs
 * depending on what the shared user object in MyApplication already holds. It fetches the balance
 * only when getFirstAplan() is "0". The recharge button runs getOrderCode, which validates the
 * inputs into the str* fields and posts them to "postPayOrdNew" for an order number and time;
 * getOrderSignCode then builds a PayOrder from those fields, has "getSign" sign it, and doReChange
 * passes the signed order to MobileSecurePayer. The payer's result arrives in createHandler, which
 * on success notifies MainActivity, records analytics events and uploads any agreement number
 * before closing with result 1.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.thirdpart.pay_utils.BaseHelper;
import com.obvilor.thirdpart.pay_utils.MobileSecurePayer;
import com.obvilor.thirdpart.pay_utils.PayOrder;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, editor-action and focus listener, so initView can register `this`
 * and onClick dispatches on the view id.
 */
public class ReChargeNewLL extends Activity implements View.OnClickListener,TextView.OnEditorActionListener,View.OnFocusChangeListener{
	//标题
	private ImageButton btn_bar_left;
	private TextView title;
	private Button btn_bar_right;
	
	private TextView lbl_amount;
	private TextView lbl_bank;
	private TextView lbl_RealName;
	private TextView lbl_IdCardNo;
	private TextView lbl_bankCardNo;
	private TextView lbl_OldPass;
	private TextView lbl_NewPass;
	private TextView lbl_CfmPass;
	
	private EditText txt_amount;
	private EditText txt_bankCardNo;
	private EditText txt_RealName;
	private EditText txt_IdCardNo;
	private EditText txt_OldPass;
	private EditText txt_NewPass;
	private EditText txt_CfmPass;
	
	private LinearLayout layout_bankname;
	private LinearLayout layout_PassInfo;
	
	private Button btn_rechange;
	/**
	 * Shared by all four network requests: null means no dialog is showing, and every callback
	 * dismisses and nulls it so the next request creates a fresh one instead of reusing a
	 * dismissed dialog.
	 */
	private ProgressDialog proDialog = null;
	
	/**
	 * The str* fields are filled by getOrderCode, either from the inputs or from the stored user
	 * profile, and are read later by constructPreCardPayOrder and constructRiskItem, so they are
	 * only meaningful after getOrderCode has passed validation.
	 */
	private String strAmout;
	private String strBankName;
	private String strBankCardNo;
	private String strRealName;
	private String strIdCardNo;
	private String strOldPass;
	private String strNewPass;
	/**
	 * All three callbacks are empty, so attaching this watcher to txt_amount leaves the entered
	 * text unchanged.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, because findViewById returns views only
		// from the content view set here.
		setContentView(R.layout.view_recharge_new);
		
		initView();
		
		// Runs after initView because it writes into the views that initView looked up.
		loadData();
	}
	
	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title= (TextView) findViewById(R.id.title);
		btn_bar_right = (Button) findViewById(R.id.btn_bar_right);
		
		lbl_amount = (TextView) findViewById(R.id.lbl_amount);
		lbl_bank = (TextView) findViewById(R.id.lbl_bank);
		lbl_RealName = (TextView) findViewById(R.id.lbl_RealName);
		lbl_IdCardNo = (TextView) findViewById(R.id.lbl_IdCardNo);
		lbl_bankCardNo = (TextView) findViewById(R.id.lbl_bankCardNo);

		txt_amount = (EditText) findViewById(R.id.txt_amount);
		txt_bankCardNo = (EditText) findViewById(R.id.txt_bankCardNo);
		txt_RealName = (EditText) findViewById(R.id.txt_RealName);
		txt_IdCardNo = (EditText) findViewById(R.id.txt_IdCardNo);
		txt_OldPass = (EditText) findViewById(R.id.txt_OldPass);
		txt_NewPass = (EditText) findViewById(R.id.txt_NewPass);
		txt_CfmPass = (EditText) findViewById(R.id.txt_CfmPass);
		
		layout_bankname = (LinearLayout) findViewById(R.id.layout_bankname);
		layout_PassInfo= (LinearLayout) findViewById(R.id.layout_PassInfo);
		
		btn_rechange = (Button) findViewById(R.id.btn_rechange);
		
		btn_bar_left.setOnClickListener(this);
		btn_bar_right.setOnClickListener(this);
		btn_rechange.setOnClickListener(this);
		layout_bankname.setOnClickListener(this);
		
		txt_amount.addTextChangedListener(textWatcher1);
		txt_amount.setOnFocusChangeListener(this);
		txt_amount.setOnEditorActionListener(this);
	}

	private void loadData() {
		title.setText("充值");
		btn_bar_left.setImageResource(R.drawable.icon_back);
		btn_bar_right.setText("充值记录");
		
		// An empty stored bank name shows the bank chooser row, and lbl_bank is then filled by
		// onActivityResult; otherwise the stored name is shown and the row hidden. getOrderCode
		// repeats this test to decide where strBankName comes from.
		if (MyApplication.getInstance().getUser_2().getBankName().equals("")) {
			layout_bankname.setVisibility(View.VISIBLE);
		}else{
			layout_bankname.setVisibility(View.GONE);
			lbl_bank.setText(MyApplication.getInstance().getUser_2().getBankName());
		}
		
		// A user who is not yet authenticated types a name and ID number into the edit fields; an
		// authenticated user sees them as read-only labels, and getOrderCode takes the profile
		// values instead.
		if (!MyApplication.getInstance().getUser_2().isAuthenTication()) {
			lbl_RealName.setVisibility(View.GONE);
			txt_RealName.setVisibility(View.VISIBLE);
			lbl_IdCardNo.setVisibility(View.GONE);
			txt_IdCardNo.setVisibility(View.VISIBLE);
		}else{
			lbl_RealName.setText(MyApplication.getInstance().getUser_2().getName());
			lbl_IdCardNo.setText(MyApplication.getInstance().getUser_2().getIdCardNo());
		}
		
		// The card number follows the same rule: typed when the profile has no card code, shown as
		// a label when it has one.
		if (MyApplication.getInstance().getUser_2().getCardCode().equals("")) {
			lbl_bankCardNo.setVisibility(View.GONE);
			txt_bankCardNo.setVisibility(View.VISIBLE);
		}else{
			lbl_bankCardNo.setText(MyApplication.getInstance().getUser_2().getCardCode());
		}
		
		// The payment-password block stays visible until the profile records a changed business
		// password, and while it is visible getOrderCode requires the old, new and confirm fields.
		if (!MyApplication.getInstance().getUser_2().isChangedbusinessPwd()) {
			layout_PassInfo.setVisibility(View.VISIBLE);
		}else{
			layout_PassInfo.setVisibility(View.GONE);
		}
		
		// Any value other than "0", including an empty string, shows the real-name prompt and the
		// minimum-amount hint; only "0" triggers the balance request.
		if (!MyApplication.getInstance().getUser_2().getFirstAplan().equals("0")) {
			lbl_amount.setText("充值完成实名认证(充值金额将到您的帐户余额)");
			txt_amount.setHint("1元起充, 点此输入");
		}else{
			getMyBalance();
		}
	}
	/**
	 * 获取我的余额
	 */
	private void getMyBalance() {
		// Without a network the balance is not loaded, and lbl_amount keeps whatever text the
		// layout gave it.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		}else{
			if (proDialog == null)
				proDialog = MessageHelper.showProgress(this, null, "正在加载...",
						false, true, R.drawable.loading);
			
			RequestParams params = new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
			
			// GET "kyye" with the user id; on success content.fSjje is shown, so fSjje "12.50"
			// displays as 可用余额：12.50元.
			MyHttpRestClient.get("kyye", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (proDialog != null){
						proDialog.dismiss();
						proDialog = null;
					}
					
					if (MyApplication.success(response)){
						JSONObject jsonContent=JSONUtil.getJSONObject(response,"content");
						if (jsonContent!=null) {
							lbl_amount.setText("可用余额："+JSONUtil.getString(jsonContent, "fSjje")+"元");

						}
					}else{
						MyApplication.showMsgInfo(response, "获取可用余额失败！");
					}
				}
				
				// Called when the error body is not JSON: only a fixed failure message is shown.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String errorResponse, Throwable throwable) {
					if (proDialog != null){
						proDialog.dismiss();
						proDialog = null;
					}
					
					MyApplication.showMsgInfo("获取可用余额失败！");
				}
				
				// Called when the error body is JSON, which is handed to showMsgInfo so the
				// server's own message can be shown.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					if (proDialog != null){
						proDialog.dismiss();
						proDialog = null;
					}
					
					MyApplication.showMsgInfo(errorResponse);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			// RESULT_CANCELED tells the caller that no recharge took place, the same result the
			// back key sets in onKeyDown.
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.btn_bar_right:
			Intent intent1 = new Intent(ReChargeNewLL.this,ReChange_List.class);
			startActivity(intent1);
			break;

		case R.id.btn_clear_amount:
			txt_amount.setText("");
			break;
			
		case R.id.layout_bankname:
			System.out.println();
			Intent intent = new Intent(ReChargeNewLL.this,BankCard_List.class);
			// Request code 1 is the one onActivityResult handles for the bank choice.
			startActivityForResult(intent,1);
			break;
		case R.id.btn_rechange:
			//检查输入
			getOrderCode();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Holds the bank type returned by BankCard_List together with the bank name.
	 */
	private int bankType;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1:
		{
			// Only result code 1 counts as a selection; any other code, including RESULT_CANCELED,
			// leaves lbl_bank unchanged.
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();
				if (bundle!=null) {
					bankType = bundle.getInt("bankType");
					// When the profile has no bank name, getOrderCode reads this label text as
					// strBankName, so an empty name here blocks submission.
					lbl_bank.setText(bundle.getString("bankName"));
				}
			}
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	/**
	 * Returns false for every view, so the keyboard's action key keeps its default behaviour.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		default:
			return false;
		}
	}
	
	/**
	 * 检索身份证正则表达式
	 * @param str
	 * @return
	 */
	public static boolean identity(String str)
	{
		// Accepts 17 digits followed by a digit or an uppercase X, or exactly 15 digits; matches()
		// tests the whole string, so a lowercase x, 16 digits or surrounding spaces are rejected.
		Pattern pattern = Pattern.compile("([0-9]{17}([0-9]|X))|([0-9]{15})");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * 检索银行卡正则表达式
	 * @param str
	 * @return
	 */
	public static boolean bankcard(String str)
	{
		// Accepts 15 to 20 digits only, so a number typed with spaces or dashes between groups
		// fails.
		Pattern pattern = Pattern.compile("([0-9]{15,20})");
		return pattern.matcher(str).matches();
	}

	/**
	 * 判断是否只含数字和至多一个小数点, 且大于零
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {
		// The pattern alone also accepts "", ".", "1." and ".5", so the second test requires at
		// least one nonzero digit: "0", "0.00" and "." are rejected, while "0.01" and " 5 " pass
		// because both tests use the trimmed text.
		Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]*");
		Matcher match = pattern.matcher(str.trim());
		return match.matches() && str.trim().matches(".*[1-9].*");
	}

	/***
	 * 获得充值订单号
	 */
	private void getOrderCode() {
		DeviceUtil.hideKeyboard(txt_amount);
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		} else {
			// Checks run in a fixed order (amount, bank, card, identity, passwords), and the first
			// failure shows its message and returns, so at most one message appears and nothing is
			// sent.
			if (txt_amount.getText().toString().equals("")) {
				MsgToastUtil.MsgBox(this, "请输入充值金额！");
				return;
			}
			
			strAmout = txt_amount.getText().toString();
			if (!isNumber(strAmout)) {
				MsgToastUtil.MsgBox(this, "充值金额无效！");
				return;
			}
			// The bank name comes from the chooser label only when the profile has none, mirroring
			// the visibility choice in loadData.
			if (MyApplication.getInstance().getUser_2().getBankName().equals("")) {
				if (lbl_bank.getText().toString().equals("")) {
					MsgToastUtil.MsgBox(this, "请选择所属银行！");
					return;
				}else{
					strBankName = lbl_bank.getText().toString();
				}
			}else{
				strBankName = MyApplication.getInstance().getUser_2().getBankName();
			}
			if (MyApplication.getInstance().getUser_2().getCardCode().equals("")) {
				if (txt_bankCardNo.getText().toString().equals("")) {
					MsgToastUtil.MsgBox(this, "请输入银行卡号！");
					return;
				}else{
					strBankCardNo = txt_bankCardNo.getText().toString();
					if (!bankcard(strBankCardNo)) {
						MsgToastUtil.MsgBox(this, "银行卡号格式不正确！");
						return;
					}
				}
			}else{
				strBankCardNo = MyApplication.getInstance().getUser_2().getCardCode();
			}
			// Name and ID number come from the edit fields only for unauthenticated users, and the
			// ID must pass identity().
			if (!MyApplication.getInstance().getUser_2().isAuthenTication()){
				if (txt_RealName.getText().toString().equals("")) {
					MsgToastUtil.MsgBox(this, "请输入开户姓名！");
					return;
				}else{
					strRealName = txt_RealName.getText().toString();
				}
				if (txt_IdCardNo.getText().toString().equals("")) {
					MsgToastUtil.MsgBox(this, "请输入开户身份证号！");
					return;
				}else{
					strIdCardNo = txt_IdCardNo.getText().toString();
					if (!identity(strIdCardNo)) {
						MsgToastUtil.MsgBox(this, "身份证号格式不正确！");
						return;
					}
				}
			}else{
				strRealName = MyApplication.getInstance().getUser_2().getName();
				strIdCardNo = MyApplication.getInstance().getUser_2().getIdCardNo();
			}
			// Password rules: old password non-empty, new password 6 to 15 characters,
			// confirmation equal to it; for example "abc12" is rejected as too short and "abc123"
			// is accepted.
			if (!MyApplication.getInstance().getUser_2().isChangedbusinessPwd()) {
				if (txt_OldPass.getText().toString().equals("")) {
					MsgToastUtil.MsgBox(this, "请输入原支付密码，初始密码为登陆密码！");
					return;
				}
				
				if (txt_NewPass.getText().toString().equals("")) {
					MsgToastUtil.MsgBox(this, "请输入新的支付密码！");
					return;
				}
				
				if (txt_NewPass.getText().toString().length()<6) {
					MsgToastUtil.MsgBox(this, "支付密码不得少于6位！");
					return;
				}
				
				if (txt_NewPass.getText().toString().length()>15) {
					MsgToastUtil.MsgBox(this, "支付密码不得大于15位！");
					return;
				}
				
				if (txt_CfmPass.getText().toString().equals("")) {
					MsgToastUtil.MsgBox(this, "请输入重复的支付密码！");
					return;
				}
				
				if (!txt_CfmPass.getText().toString().equals(txt_NewPass.getText().toString())) {
					MsgToastUtil.MsgBox(this, "请输入重复的支付密码！");
					return;
				}
				strOldPass = txt_OldPass.getText().toString();
				strNewPass = txt_NewPass.getText().toString();
			}else{
				// A user who has already changed the password sends both password parameters as
				// empty strings.
				strOldPass = "";
				strNewPass = "";
			}
			// The dialog created here is dismissed in the callback, and on success
			// getOrderSignCode immediately creates a new one for the signing request.
			if (proDialog == null)
				proDialog = MessageHelper.showProgress(this, null, "正在提交...",
						false, true, R.drawable.loading);

			RequestParams params = new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
			params.put("je", strAmout);
			params.put("xm", strRealName);
			params.put("sfz", strIdCardNo);
			params.put("khh", strBankName);
			params.put("yhkh", strBankCardNo);
			params.put("inpPas", strOldPass);
			params.put("inpPas1", strNewPass);

			MyHttpRestClient.post("postPayOrdNew", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,Header[] headers,JSONObject response) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							// A success reply supplies the order number "ord" and time "tdate" for
							// signing; a success without content ends here with the dialog already
							// dismissed.
							if (MyApplication.success(response)) {
								JSONObject jsonContent=JSONUtil.getJSONObject(response,"content");
								if (jsonContent!=null) {
									String orderCode = JSONUtil.getString(jsonContent, "ord");
									String tdate = JSONUtil.getString(jsonContent, "tdate");
									getOrderSignCode(orderCode,tdate);
								}
							} else {
								MyApplication.showMsgInfo(response, "订单提交失败！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable throwable) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							MyApplication.showMsgInfo("订单提交失败！");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}

							MyApplication.showMsgInfo(errorResponse);
						}
					});
		}
	}

	/**
	 * 获得服务器签名
	 */
	private void getOrderSignCode(final String strOrderCode,final String strDate) {
		if (proDialog == null)
			proDialog = MessageHelper.showProgress(this, null, "正在提交...",
					false, true, R.drawable.loading);

		// The order is built from the str* fields that getOrderCode just filled, plus the current
		// text of txt_amount.
		PayOrder order = constructPreCardPayOrder(strOrderCode,strDate);
		// The string from BaseHelper.sortParam is what the server signs, sent as the "signsrc"
		// parameter.
		String strOrderInfo = BaseHelper.sortParam(order);
		
		RequestParams params = new RequestParams();
		params.put("signsrc", strOrderInfo);

		// The same order object is kept for the callback, so the returned signature is attached to
		// exactly the order whose string was signed.
		final PayOrder orderinfo=order;
		MyHttpRestClient.get("getSign", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (MyApplication.success(response)) {
					JSONObject jsonContent = JSONUtil.getJSONObject(response,"content");
					if (jsonContent != null) {
						String strSignCode=JSONUtil.getString(jsonContent, "sign");
						orderinfo.setSign(strSignCode);
						doReChange(orderinfo);
					}
				} else {
					MyApplication.showMsgInfo(response, "服务器签名失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable throwable) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				MyApplication.showMsgInfo("服务器签名失败！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				MyApplication.showMsgInfo(errorResponse);
			}
		});
	}

	/**
	 * 充值
	 * @param order 
	 */
	private void doReChange(PayOrder order) {
		// The signed order is serialized to JSON for the payer, which reports its result to
		// createHandler as a Message whose obj is a string.
		String content4Pay = BaseHelper.toJSONString(order);

		MobileSecurePayer msp = new MobileSecurePayer();
		msp.pay(content4Pay, createHandler, 1, this, false);
	}	
	
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread and can show messages and finish the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler createHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strRet = (String) msg.obj;
			// Only what value 1 is handled; any other value is ignored.
			switch (msg.what) {
			case 1: {
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				// optString returns "" for a missing key, so a reply without ret_code falls
				// through to the final failure branch.
				String retCode = objContent.optString("ret_code");
				String retMsg = objContent.optString("ret_msg");
				// ret_code "0000" counts as a success only when result_pay is SUCCESS in any
				// letter case; "0000" with any other result_pay shows a failure message.
				if ("0000".equals(retCode)) {
					// 支付成功
					String resulPay = objContent.optString("result_pay");
					if ("SUCCESS".equalsIgnoreCase(resulPay)) {
						//支付结果通知
						Message msgMessage = new Message();
						// MainActivity.instance must be non-null here, and its handler must
						// recognise what value 4371.
						msgMessage.what = 4371;
						MainActivity.instance.handler.sendMessage(msgMessage);
						
						TalkingDataAppCpa.onCustEvent3();//充值
						TCAgent.onEvent(ReChargeNewLL.this, "chongzhi");
						//上传协议号
						doUpLoadAgree_No(objContent.optString("agreementno", ""));
					} else {
						System.out.println("支付失败：" + retMsg + "，交易状态码:"+ retCode);
						MsgToastUtil.MsgBox(ReChargeNewLL.this, "充值失败！" + objContent.optString("ret_msg") + "。交易状态码：" + retCode);
					}
				} else if ("2008".equals(retCode)) {
					// 订单交易结果待查
					String resulPay = objContent.optString("result_pay");
					// Under ret_code "2008" only PROCESSING shows a message; any other result_pay
					// shows nothing and leaves the activity open.
					if ("PROCESSING".equalsIgnoreCase(resulPay)) {
						System.out.println(objContent.optString("ret_msg")+ "交易状态码："+retCode);
						MsgToastUtil.MsgBox(ReChargeNewLL.this, "充值失败！"+objContent.optString("ret_msg")+".交易状态码："+retCode);
					}
				} else {
					// Every other ret_code, including an empty one, shows the payer's message
					// together with the code.
					System.out.println(retMsg+ "，交易状态码:"+ retCode);
					MsgToastUtil.MsgBox(ReChargeNewLL.this, "充值失败！"+objContent.optString("ret_msg")+".交易状态码："+retCode);
				}
			}
			}
		}
	};
	
	/**
	 * Every path ends with the success message, setResult(1) and finish, so uploading the
	 * agreement number never decides the outcome; an empty number skips the request entirely.
	 */
	private void doUpLoadAgree_No(final String agreeNo) {
		if (agreeNo.equals("")) {
			MsgToastUtil.MsgBox(ReChargeNewLL.this, "恭喜，充值成功！");
			setResult(1);
			finish();
		}else{
			if (!NetworkHelper.checkNetWorkStatus()) {
				MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
				// the payment has succeeded all the same
				setResult(1);
				finish();
			} else {
				RequestParams params = new RequestParams();
		        params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
		        params.put("noagree", agreeNo);
		        // Sends the user id and the agreement number to "postNoagree".
		        MyHttpRestClient.get("postNoagree", params, new JsonHttpResponseHandler() {
		            @Override
		            public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
		                // Both branches here and both failure overloads behave the same, so the
		                // server's reply does not change what the user sees.
		                if (MyApplication.success(response)) {
		                	MsgToastUtil.MsgBox(ReChargeNewLL.this, "恭喜，充值成功！");
		        			setResult(1);
		        			finish();
		                }else{
		                	MsgToastUtil.MsgBox(ReChargeNewLL.this, "恭喜，充值成功！");
		        			setResult(1);
		        			finish();
		                }
		            }

		            @Override
		            public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable throwable) {
		            	MsgToastUtil.MsgBox(ReChargeNewLL.this, "恭喜，充值成功！");
	        			setResult(1);
	        			finish();
		            }

		            @Override
		            public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
		            	MsgToastUtil.MsgBox(ReChargeNewLL.this, "恭喜，充值成功！");
	        			setResult(1);
	        			finish();
		            }
		        });
			}
		}		
	}
	
	/**
	 * 构造签约订单信息
	 * @param orderCode
	 * @param tdate
	 * @return
	 */
	private PayOrder constructPreCardPayOrder(String orderCode, String tdate) {
		// The server time tdate is parsed and rewritten in the 14-digit yyyyMMddHHmmss form, with
		// a 24-hour clock and zero-padded fields.
		String timeString = DateTimeUtil.format(DateTimeUtil.getDate(tdate),
				"yyyyMMddHHmmss");

		PayOrder order = new PayOrder();
		order.setBusi_partner("101001");// 商户业务类型
		order.setNo_order(orderCode);// 商户订单号
		order.setDt_order(timeString);// 商户订单时间
		order.setName_goods("示例产品");// 商品名称
		order.setNotify_url("http://pay-notify.example/pay/llzf.aspx");// 服务器异步通知页面地址
		order.setSign_type("MD5");// 签名方式
		order.setValid_order("10080");// 订单有效期

		order.setUser_id(MyApplication.getInstance().getUser_2().getUserid());// 客户唯一编号，风控要素
		order.setId_no(strIdCardNo);// 身份证号
		order.setAcct_name(strRealName);// 银行卡姓名
		// The amount is read again from txt_amount rather than from strAmout; they match unless
		// the field is edited while the order request is pending.
		order.setMoney_order(txt_amount.getText().toString());// 充值金额
		order.setCard_no(strBankCardNo);// 绑定银行卡号

		// An agreement number is attached only when the profile already holds a non-empty one.
		if (!MyApplication.getInstance().getUser_2().getAgreeNo().equals("")) {//含协议，增加协议号
			order.setNo_agree(MyApplication.getInstance().getUser_2().getAgreeNo());
		}

		order.setRisk_item(constructRiskItem());
		order.setOid_partner("YOUR_OID_PARTNER");

		return order;
	}
	
	/**
	 * Builds a flat JSON object from profile fields plus strRealName and strIdCardNo; if put
	 * throws, the error is only logged and the string holds the keys added before the failure.
	 */
	private String constructRiskItem() {
		JSONObject mRiskItem = new JSONObject();
		try {
			mRiskItem.put("frms_ware_category", "2009");
			mRiskItem.put("user_info_mercht_userno", MyApplication.getInstance().getUser_2().getUserid());
			mRiskItem.put("user_info_mercht_userlogin", MyApplication.getInstance().getUser_2().getLoginName());
			mRiskItem.put("user_info_bind_phone", MyApplication.getInstance().getUser_2().getPhone());
			mRiskItem.put("user_info_mercht_usertype", "1");
			mRiskItem.put("user_info_dt_register", MyApplication.getInstance().getUser_2().getRegistDateString());

			// 实名认证
			mRiskItem.put("user_info_full_name", strRealName);
			mRiskItem.put("user_info_id_type", "0");
			mRiskItem.put("user_info_id_no", strIdCardNo);
			mRiskItem.put("user_info_identify_state", "1");
			mRiskItem.put("user_info_identify_type", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mRiskItem.toString();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with RESULT_CANCELED and reports the event as handled; every other
		// key goes to the default handling.
		boolean canExit = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED);
				finish();
				canExit = true;
				break;
		default:
			canExit = super.onKeyDown(keyCode, event);
			break;
		}
		return canExit;
	}
	@Override
    public void onResume() {
        super.onResume();
        // TCAgent.onResume here and TCAgent.onPause in onPause follow the activity lifecycle, so
        // each visible period is reported once.
        TCAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
	
}
