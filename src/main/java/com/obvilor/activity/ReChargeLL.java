/*
 * Runs a recharge screen where the user types an amount and pays it through a chain of steps.
 * getOrderCode posts the amount to postPayOrd and gets back an order code and date.
 * getOrderSignCode builds a PayOrder from that reply and the current user, and gets a signature
 * for its sorted parameters from getSign. doReChange then hands the signed order to
 * MobileSecurePayer, whose result comes back to createHandler. On a reported success, the screen
 * notifies MainActivity, logs analytics events, uploads any agreement number and finishes with
 * result 1. proDialog is shared by the requests, and strAmount carries the typed amount from the
 * first request into the order.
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
import com.obvilor.thirdpart.pay_utils.BaseHelper;
import com.obvilor.thirdpart.pay_utils.MobileSecurePayer;
import com.obvilor.thirdpart.pay_utils.PayOrder;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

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
 * The activity registers itself as the click listener for its buttons and as the focus and
 * editor-action listener for the amount field, so each callback switches on the view id.
 */
public class ReChargeLL extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener, View.OnFocusChangeListener {
	private ImageButton btn_bar_left;
	private TextView title;
	private Button btn_bar_right, btn_rechange, btn_thebank, btn_theserver;
	private EditText txt_amount;
	private TextView lbl_bank;
	private ImageButton btn_clear_amount;
	/**
	 * Null means no progress dialog is showing. Each request callback dismisses the dialog and
	 * sets this back to null, so the next step in the chain can open its own.
	 */
	private ProgressDialog proDialog = null;
	// the amount sent as "je" for the pending order, which the pay order must carry
	private String strAmount = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_recharge);

		// initView has to run first, because loadData writes into the views it looks up.
		this.initView();
		this.loadData();
	}

	private void initView() {
		this.btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		this.title = (TextView) findViewById(R.id.title);
		this.btn_bar_right = (Button) findViewById(R.id.btn_bar_right);
		this.lbl_bank = (TextView) findViewById(R.id.lbl_bank);
		this.btn_thebank = (Button) findViewById(R.id.btn_thebank);
		this.btn_theserver = (Button) findViewById(R.id.btn_theserver);
		this.btn_rechange = (Button) findViewById(R.id.btn_rechange);
		this.txt_amount = (EditText) findViewById(R.id.txt_amount);
		this.btn_clear_amount = (ImageButton) findViewById(R.id.btn_clear_amount);
		this.btn_bar_left.setOnClickListener(this);
		this.btn_bar_right.setOnClickListener(this);
		this.btn_rechange.setOnClickListener(this);
		this.btn_thebank.setOnClickListener(this);
		this.btn_theserver.setOnClickListener(this);
		this.btn_clear_amount.setOnClickListener(this);

		this.txt_amount.addTextChangedListener(textWatcher1);
		this.txt_amount.setOnFocusChangeListener(this);
		this.txt_amount.setOnEditorActionListener(this);
	}

	private void loadData() {
		this.btn_bar_left.setImageResource(R.drawable.icon_back);
		this.title.setText("充值");
		this.btn_bar_right.setText("充值记录");
		// The bank label comes from the logged-in user held by MyApplication, not from anything
		// entered on this screen.
		this.lbl_bank.setText(MyApplication.getInstance().getUser_2().getBankNameCode());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			// RESULT_CANCELED tells the caller nothing was paid, as opposed to the result 1 set
			// after a successful payment.
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case R.id.btn_bar_right:
			Intent intent = new Intent(ReChargeLL.this, ReChange_List.class);
			startActivity(intent);
			break;
		case R.id.btn_theserver:
			Bundle bundle = new Bundle();
			bundle.putInt("valueType", 0);
			bundle.putString("valueString", "000-00000");
			Intent intent1 = new Intent(ReChargeLL.this, Dialog_OkCancel.class);
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		case R.id.btn_thebank:
			Intent intent2 = new Intent(ReChargeLL.this, BankCard_List.class);
			startActivity(intent2);
			break;
		case R.id.btn_clear_amount:
			// Setting empty text fires textWatcher1, which hides this clear button again.
			this.txt_amount.setText("");
			break;
		case R.id.btn_rechange:
			getOrderCode();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The clear button appears only when the field gains focus while holding text, and is
		// hidden on losing focus whatever the text is.
		if (((TextView) v).hasFocus()) {
			if (!((TextView) v).getText().toString().equals("")) {
				switch (v.getId()) {
				case R.id.txt_amount:
					this.btn_clear_amount.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		} else {
			switch (v.getId()) {
			case R.id.txt_amount:
				this.btn_clear_amount.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.txt_amount:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Pressing Done on the keyboard submits the amount exactly as the recharge button
				// does. Returning false leaves the action unconsumed.
				getOrderCode();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Keeps the clear button in step with the text: it is gone when the field is empty and visible
	 * otherwise.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (txt_amount.getText().toString().equals("")) {
				btn_clear_amount.setVisibility(View.GONE);
			} else {
				if (btn_clear_amount.getVisibility() != View.VISIBLE) {
					btn_clear_amount.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * First step of the payment chain. Only network status and an empty field are checked here,
	 * and the text is sent as it stands.
	 */
	private void getOrderCode() {
		DeviceUtil.hideKeyboard(txt_amount);
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		} else {
			if (txt_amount.getText().toString().equals("")) {
				MsgToastUtil.MsgBox(this, "请输入充值金额！");
			}else {
				// 显示等候的对话框
				if (this.proDialog == null) {
					// The null check keeps a second dialog from opening if one is already showing.
					this.proDialog = MessageHelper
							.showProgress(this, null, "正在提交...", false, true,
									R.drawable.loading);
				}
				// 实例化参数，并添加查询参数
				RequestParams params = new RequestParams();
				params.put("userid", MyApplication.getInstance().getUser_2()
						.getUserid());
				// Stored so that constructPreCardPayOrder can put this same amount into the pay
				// order.
				strAmount = txt_amount.getText().toString();
				params.put("je", strAmount);
				// 提交查询请求
				MyHttpRestClient.get("postPayOrd", params, new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								// The dialog is closed before the next step starts, so
								// getOrderSignCode finds proDialog null and opens its own.
								if (proDialog != null) {
									proDialog.dismiss();
									proDialog = null;
								}

								if (MyApplication.success(response)) {
									JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
									// If the reply has no content object, the chain stops here
									// without any message.
									if (jsonContent != null) {
										String orderCode = JSONUtil.getString(jsonContent, "ord");
										String tdate = JSONUtil.getString(jsonContent, "tdate");
										getOrderSignCode(orderCode, tdate);
									}
								} else {
									MyApplication.showMsgInfo(response, "订单提交失败！");
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
								if (proDialog != null) {
									proDialog.dismiss();
									proDialog = null;
								}
								MyApplication.showMsgInfo("订单提交失败！");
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
		}
	}

	/**
	 * Second step. Builds the order, sorts its parameters into one string with
	 * BaseHelper.sortParam, and sends that as signsrc. The returned sign is set on the same order
	 * object, so no other field may change between sorting and paying.
	 */
	private void getOrderSignCode(String strOrderCode, String strDate) {
		// 显示等候的对话框
		if (this.proDialog == null) {
			this.proDialog = MessageHelper.showProgress(this, null, "正在提交...",
					false, true, R.drawable.loading);
		}
		PayOrder order = constructPreCardPayOrder(strOrderCode, strDate);
		String strOrderInfo = BaseHelper.sortParam(order);
		// 实例化参数，并添加查询参数
		RequestParams params = new RequestParams();
		params.put("signsrc", strOrderInfo);

		// A final reference lets the anonymous response handler reach the order it must sign.
		final PayOrder orderinfo = order;

		// 提交查询请求
		MyHttpRestClient.get("getSign", params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}

						if (MyApplication.success(response)) {
							JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
							if (jsonContent != null) {
								String strSignCode = JSONUtil.getString(jsonContent, "sign");
								orderinfo.setSign(strSignCode);
								doReChange(orderinfo);
							}
						} else {
							MyApplication.showMsgInfo(response, "服务器签名失败！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}
						MyApplication.showMsgInfo("服务器签名失败！");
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

	/**
	 * 连连支付结果处理
	 *
	 */
	@SuppressLint("HandlerLeak")
	private Handler createHandler = new Handler() {
		// Receives the payment result from MobileSecurePayer. The what value 1 matches the code
		// passed in doReChange, and msg.obj is treated as a JSON string.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String strRet = (String) msg.obj;
			switch (msg.what) {
			case 1: {
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				String retCode = objContent.optString("ret_code");
				String retMsg = objContent.optString("ret_msg");

				// 成功
				if ("0000".equals(retCode)) {
					String resulPay = objContent.optString("result_pay");
					if ("SUCCESS".equalsIgnoreCase(resulPay)) {
						Message msgMessage = new Message();
						// This reaches MainActivity through its static instance, so that activity
						// must already exist.
						msgMessage.what = 4371;
						MainActivity.instance.handler.sendMessage(msgMessage);

						TalkingDataAppCpa.onCustEvent3();

						// The same success also feeds both analytics services, the TalkingData CPA
						// custom event and the "chongzhi" event.
						TCAgent.onEvent(ReChargeLL.this, "chongzhi");

						// Defaults to an empty string when absent. doUpLoadAgree_No then finishes
						// at once, without a request.
						String realNo = objContent.optString("agreementno", "");
						doUpLoadAgree_No(realNo);
					} else {
						System.out.println("支付失败：" + retMsg + "，交易状态码:"
								+ retCode);
						MsgToastUtil.MsgBox(ReChargeLL.this, "充值失败！");
					}
				} else if ("2008".equals(retCode)) {
					// Under ret_code "2008" only a PROCESSING result_pay shows a toast. Other
					// values there show nothing and leave the screen open.
					String resulPay = objContent.optString("result_pay");
					if ("PROCESSING".equalsIgnoreCase(resulPay)) {
						System.out.println(retMsg + "交易状态码：" + retCode);
						MsgToastUtil.MsgBox(ReChargeLL.this, "充值失败！");
					}
				} else {
					// Every other ret_code is reported as a failed recharge.
					System.out
							.println(retMsg + "，交易状态码:" + retCode);
					MsgToastUtil.MsgBox(ReChargeLL.this, "充值失败！");
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Third step. The signed order is serialized to JSON and paid with createHandler and code 1,
	 * so the result arrives in case 1 of handleMessage.
	 */
	private void doReChange(PayOrder orderInfo) {
		// 订单转为JSON
		String content = BaseHelper.toJSONString(orderInfo);
		MobileSecurePayer msp = new MobileSecurePayer();
		msp.pay(content, createHandler, 1, this,
				false);
	}

	/**
	 * Runs only after the payment has succeeded. Every response from postNoagree, success or
	 * failure, reports success and finishes with result 1; so does the no-network branch, after
	 * saying that the network is down.
	 */
	private void doUpLoadAgree_No(String agreeNo) {
		// An empty agreement number means there is nothing to upload, so the screen finishes
		// straight away.
		if (agreeNo.equals("")) {
			MsgToastUtil.MsgBox(this, "恭喜，充值成功！");
			setResult(1);
			this.finish();
		} else {
			if (!NetworkHelper.checkNetWorkStatus()) {
				MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
				// the payment has succeeded all the same
				setResult(1);
				this.finish();
			} else {			
				// 实例化参数，并添加查询参数
				RequestParams params = new RequestParams();
				// The agreement number returned by the payment is stored on the server under the
				// current user id.
				params.put("userid", MyApplication.getInstance().getUser_2()
						.getUserid());
				params.put("noagree", agreeNo);
				// 提交查询请求
				MyHttpRestClient.get("postNoagree", params,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                if (MyApplication.success(response)) {
                                    MsgToastUtil.MsgBox(ReChargeLL.this, "恭喜，充值成功！");
                                    setResult(1);
                                    finish();
                                } else {
                                    MsgToastUtil.MsgBox(ReChargeLL.this, "恭喜，充值成功！");
                                    setResult(1);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String errorResponse,Throwable throwable) {
                                MsgToastUtil.MsgBox(ReChargeLL.this, "恭喜，充值成功！");
                                setResult(1);
                                finish();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                MsgToastUtil.MsgBox(ReChargeLL.this, "恭喜，充值成功！");
                                setResult(1);
                                finish();
                            }
                        });
			}
		}
	}

	/**
	 * 构造预绑卡支付请求订单
	 * 
	 * @return PayOrder
	 */
	private PayOrder constructPreCardPayOrder(String orderCode, String tdate) {
		// The server's tdate is parsed by DateTimeUtil.getDate and reformatted into the
		// fourteen-digit yyyyMMddHHmmss form that dt_order takes.
		String timeString = DateTimeUtil.format(DateTimeUtil.getDate(tdate),
				"yyyyMMddHHmmss");

		PayOrder order = new PayOrder();
		order.setBusi_partner("101001"); // 业务类型
		order.setNo_order(orderCode); // 商户订单号
		order.setDt_order(timeString); // 订单时间 yyyyMMddHHmmss
		order.setName_goods("示例贷");
		order.setNotify_url("http://www.lender.example/pay/llzf.aspx"); 
		order.setSign_type("MD5"); // 签名方式：MD5
		order.setValid_order("10080");

		// The identity and card fields are read from the logged-in user on each call rather than
		// cached, so they reflect the user at signing time.
		order.setUser_id(MyApplication.getInstance().getUser_2().getUserid());
		order.setId_no(MyApplication.getInstance().getUser_2().getIdCardNo());
		order.setAcct_name(MyApplication.getInstance().getUser_2().getName());
		// The amount is the one sent as "je", not the field as it reads when postPayOrd replies,
		// so an edit made while that request is pending does not go into the order.
		order.setMoney_order(strAmount);
		order.setCard_no(MyApplication.getInstance().getUser_2().getCardCode());

		// 已有协议号时才带上
		if (!MyApplication.getInstance().getUser_2().getAgreeNo().equals("")) 
			order.setNo_agree(MyApplication.getInstance().getUser_2().getAgreeNo());
		// The risk item is nested in the order as a JSON string, so it becomes part of the signed
		// parameters.
		order.setRisk_item(constructRiskItem());

		order.setOid_partner("YOUR_OID_PARTNER");

		return order;
	}

	/**
	 * Collects user details into a JSON object and returns its string form. A JSONException is
	 * only printed, so the string then holds whatever keys were added before the failure.
	 */
	private String constructRiskItem() {
		JSONObject mRiskItem = new JSONObject();

		try {
			mRiskItem.put("frms_ware_category", "2009"); 
			mRiskItem.put("user_info_mercht_userno", MyApplication
					.getInstance().getUser_2().getUserid());
			mRiskItem.put("user_info_mercht_userlogin", MyApplication
					.getInstance().getUser_2().getLoginName());
			mRiskItem.put("user_info_bind_phone", MyApplication.getInstance()
					.getUser_2().getPhone());
			mRiskItem.put("user_info_mercht_usertype", "1");
			mRiskItem.put("user_info_dt_register", MyApplication.getInstance()
					.getUser_2().getRegistDateString());

			mRiskItem.put("user_info_full_name", MyApplication.getInstance()
					.getUser_2().getName());
			mRiskItem.put("user_info_id_type", "0");
			mRiskItem.put("user_info_id_no", MyApplication.getInstance()
					.getUser_2().getIdCardNo());
			mRiskItem.put("user_info_identify_state", "1");
			mRiskItem.put("user_info_identify_type", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mRiskItem.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is handled the same way as the bar's back button. Returning true
		// consumes the key, so the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // TalkingData's TCAgent.onResume and TCAgent.onPause are paired with the activity
        // lifecycle so the analytics session is measured around this screen.
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
