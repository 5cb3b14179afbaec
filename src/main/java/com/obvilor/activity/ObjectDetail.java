/*
 * Shows one listing's detail screen and runs the purchase flow for it. onCreate binds the views,
 * then loadData reads the id from the intent, points the embedded WebView at a page for that id
 * and requests BInfo, whose reply fills rate, months and allAmt and then calls setupView. Pressing
 * btn_buy calls doBuy, which requests tbxx for the user's balance and opens either the recharge
 * alert or the confirmation panel. Confirming through btn_ok or the keyboard's Done key calls
 * doGet, which checks the amount and password against allAmt and myBalance before posting tb,
 * while two text watchers keep the clear buttons and the projected-earnings label in step with the
 * inputs.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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

public class ObjectDetail extends Activity implements OnClickListener,OnEditorActionListener,OnFocusChangeListener {
	private TextView title;
	private ProgressDialog proDialog = null;
	private ImageButton btn_bar_left, btn_clear_amount,btn_clear_pwd;
	private RelativeLayout layout_get,layout_tz_ok,layout_alert;
	private EditText txt_amount, txt_pwd;
	private TextView lbl_getamount, lbl_balance,lbl_tips;
	private Button btn_ok,btn_cancel,btn_alert_cancel,btn_alert_submit;
	private WebView web_object;
	/**
	 * id comes from the intent extras and is sent as the "id" parameter of the BInfo, tbxx and tb
	 * requests.
	 */
	private String id, type;
	/**
	 * rate and allAmt are filled from the BInfo reply and myBalance from the tbxx reply; until
	 * those replies arrive they stay 0.0, so doGet rejects any positive amount and the earnings
	 * label shows 0.00.
	 */
	private Double rate = 0.0, myBalance = 0.0,allAmt = 0.0;
	private int months = 0;
	private Button btn_buy, btn_auto;
	private ImageView  btn_jsq;
	/**
	 * Smallest balance, 50 by default, that lets doBuy open the confirmation panel; doBuy lowers
	 * it to 10 when the user's first-invest flag is not "0", and it then stays at 10 for the rest
	 * of this activity.
	 */
	private float intBalance = 50.0f;
	private TextView lbl_View1_Number,lbl_View1_lilv,lbl_View1_Right;
	private RelativeLayout definedview,layout_View1_Exist;
	private String strAlert,strBiaoLilv,strBiaoRenShu;
	private static String Guide_QG = "Guide_QG";
	private Animation animation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_objectinfo);
		// initView has to run first, because loadData and the reply handlers write to title,
		// web_object and the labels that initView looks up.
		initView();
		loadData();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		btn_clear_amount = (ImageButton) findViewById(R.id.btn_clear_amount);
		btn_clear_pwd = (ImageButton) findViewById(R.id.btn_clear_pwd);

		layout_get = (RelativeLayout) findViewById(R.id.layout_get);
		layout_tz_ok = (RelativeLayout) findViewById(R.id.layout_tz_ok);
		layout_alert = (RelativeLayout) findViewById(R.id.layout_alert);		
		lbl_balance = (TextView) findViewById(R.id.lbl_balance);
		lbl_tips =  (TextView) findViewById(R.id.lbl_tips);
		txt_amount = (EditText) findViewById(R.id.txt_amount);
		txt_pwd = (EditText) findViewById(R.id.txt_pwd);
		
        
		lbl_getamount = (TextView) findViewById(R.id.lbl_getamount);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	    btn_cancel = (Button) findViewById(R.id.btn_cancel);
	    
	    btn_alert_cancel = (Button) findViewById(R.id.btn_alert_cancel);
	    btn_alert_submit = (Button) findViewById(R.id.btn_alert_submit);
	    
		definedview = (RelativeLayout) findViewById(R.id.definedview);
		lbl_View1_Number = (TextView) findViewById(R.id.lbl_View1_Number);
		layout_View1_Exist = (RelativeLayout) findViewById(R.id.layout_View1_Exist);
		
		// The sub layout is inflated with no parent, so its labels and web view are looked up
		// through SubView1 itself; definedview.addView below then puts it on screen.
		View SubView1 =  getLayoutInflater().inflate(R.layout.view_objectinfo_sub1, null);
		lbl_View1_lilv = (TextView) SubView1.findViewById(R.id.lbl_View1_lilv);
		lbl_View1_Right = (TextView) SubView1.findViewById(R.id.lbl_View1_Right);	
		web_object = (WebView) SubView1.findViewById(R.id.web_object);
		definedview.addView(SubView1);
		

		btn_bar_left.setOnClickListener(this);
		layout_get.setOnClickListener(this);
		btn_ok.setOnClickListener(this);	
		btn_cancel.setOnClickListener(this);
		btn_alert_cancel.setOnClickListener(this);
		btn_alert_submit.setOnClickListener(this);
		btn_clear_amount.setOnClickListener(this);
		btn_clear_pwd.setOnClickListener(this);		
		txt_amount.addTextChangedListener(textWatcher1);
		txt_amount.setOnFocusChangeListener(this);
		txt_pwd.addTextChangedListener(textWatcher2);
		txt_pwd.setOnFocusChangeListener(this);
		txt_pwd.setOnEditorActionListener(this);
		btn_jsq = (ImageView) findViewById(R.id.btn_jsq);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_auto = (Button) findViewById(R.id.btn_auto);
		btn_jsq.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		btn_auto.setOnClickListener(this);	
		 
		WebSettings set = web_object.getSettings();         
        set.setCacheMode(WebSettings.LOAD_DEFAULT);               
        set.setDefaultTextEncodingName("utf-8");
        set.setJavaScriptEnabled(true);
        // keep the parent from intercepting touches while the web view is being touched
        web_object.setOnTouchListener(new OnTouchListener() {
	        @SuppressLint("ClickableViewAccessibility")
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
	          // Disallowing starts with the first event of a gesture and is released on ACTION_UP;
	          // returning false leaves every event for the WebView's own scrolling and clicks.
	          if (event.getAction() == MotionEvent.ACTION_UP) {
	        	  definedview.requestDisallowInterceptTouchEvent(false);
	          } else {
	        	  definedview.requestDisallowInterceptTouchEvent(true);
	          }
	          return false;
	        }
      });
        

	}
	
	private void loadData() {
		strAlert = "";
		strBiaoLilv = "0.00%";
		strBiaoRenShu = "100000";
		title.setText("标的详情");
		btn_bar_left.setImageResource(R.drawable.icon_back);
		animation = AnimationUtils.loadAnimation(this, R.anim.translate_jump);
		
		// Without extras nothing is loaded and the views stay empty; without a network only a
		// toast is shown, and neither the page nor the BInfo request is started.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			id = bundle.getString("id");
			type = bundle.getString("type");
			if (!NetworkHelper.checkNetWorkStatus()) {
				MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
				return;
			} else {
				String url = "http://www.lender.example/m/?t=app#/prodetail2/" + id;
				web_object.loadUrl(url);
				// proDialog is only created here; each BInfo callback dismisses it and resets it
				// to null, so a later load can show a fresh one.
				if (proDialog == null) {
					proDialog = MessageHelper.showProgress(this, null, "正在加载标的详情...", false, true, R.drawable.loading);	
				}
				
				RequestParams params = new RequestParams();
				params.put("id", id);
				
				MyHttpRestClient.get("BInfo", params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}
						if (MyApplication.success(response)) {
							JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
							if (jsonContent != null) {
								// fNlx is used twice: parsed into rate for the earnings formula,
								// and kept as text with "%" appended for setupView, e.g. "12.50"
								// becomes "12.50%".
								rate = Double.parseDouble(JSONUtil.getString(jsonContent, "fNlx"));
								months = Integer.parseInt(JSONUtil.getString(jsonContent, "fJkqx"));
								allAmt = Double.parseDouble(JSONUtil.getString(jsonContent, "cChae"));
								strBiaoLilv =  JSONUtil.getString(jsonContent, "fNlx") + "%";
								 
								// A fShzt of "3" shows btn_buy and hides layout_View1_Exist and
								// btn_auto; any other value shows those two and hides btn_buy, so
								// only one of the two action buttons is ever visible.
								if (JSONUtil.getString(jsonContent, "fShzt").equals("3")){
									layout_View1_Exist.setVisibility(View.GONE);
									btn_buy.setVisibility(View.VISIBLE);
									btn_auto.setVisibility(View.GONE);
								}else{
									layout_View1_Exist.setVisibility(View.VISIBLE);
									btn_auto.setVisibility(View.VISIBLE);
									btn_buy.setVisibility(View.GONE);
								}
								
								// Picks the side label from fJkqx by the first bound it is below:
								// 2 gives the first label, 6 fails the first two tests and gives
								// the third, and 9 or more gives the last.
								int intQiXian = Integer.parseInt(JSONUtil.getString(jsonContent, "fJkqx"));
								if (intQiXian < 3){
									strAlert = "短期灵活";
								}else if (intQiXian < 6){
									strAlert = "中短期便捷";
								}else if (intQiXian < 9){
									strAlert = "中期稳赚";
								}else{
									strAlert = "长期猛赚";
								}
								
								// The count is read from local preferences under "key_" plus the
								// fJkqx value, e.g. "key_6"; when nothing is stored there the
								// empty default leaves the count blank in the label.
								SharedPreferences settings = getSharedPreferences("touzhirenshu", MODE_PRIVATE);
								strBiaoRenShu = settings.getString("key_" + intQiXian,"");			
								
								// Called only after strAlert, strBiaoLilv and strBiaoRenShu are
								// all set from this reply, since setupView reads all three.
								setupView();
							}
						} else {
							MyApplication.showMsgInfo(response, "获取标的详情失败！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorResponse,
							Throwable throwable) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}
						MyApplication.showMsgInfo("获取标的详情失败！");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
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
	
	
	private void setupView(){
		lbl_View1_Number.setText("已有" + strBiaoRenShu + "人投资");
		// Splits the rate text into three sizes: for "12.50%" the dot is at 2 and "%" at 5, giving
		// "12" in size 1, ".50" in size 2 and "%" in size 3; for "9%" both indexes are 1, so the
		// middle span is empty.
		int intIndex1 = strBiaoLilv.indexOf(".");
		int intIndex2 = strBiaoLilv.indexOf("%");
		// a whole-number rate ("9%") has no decimal point: its number part ends at the "%"
		if (intIndex1 < 0) intIndex1 = intIndex2;
		SpannableString span1 = new SpannableString(strBiaoLilv);
		int intSize1 = this.getResources().getInteger(R.integer.lbl_lilv1_textsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize1)), 0, intIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int intSize2 = this.getResources().getInteger(R.integer.lbl_lilv2_txtsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize2)), intIndex1, intIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int intSize3 = this.getResources().getInteger(R.integer.lbl_lilv100_txtsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize3)), intIndex2, strBiaoLilv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		lbl_View1_lilv.setText(span1);
		lbl_View1_Right.setText(strAlert);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_bar_left:
				finish();
				break;
			case R.id.btn_ok:
				doGet();
				break;
			case R.id.btn_clear_pwd:
				txt_pwd.setText("");
				break;
			case R.id.btn_clear_amount:
				txt_amount.setText("");
				break;
			case R.id.btn_jsq:
				Intent intentJSQ = new Intent(this, Counter.class);
				startActivity(intentJSQ);
				break;
			case R.id.btn_buy:
				doBuy();
				break;			
			case R.id.btn_auto:
				// Without a logged-in user the button opens Login instead and shows a toast.
				if (MyApplication.getInstance().getUser_2().isLogin()) {
					Intent intent_auto = new Intent(this, AutoTender.class);
					startActivity(intent_auto);
				}else {
					Intent i = new Intent(this, Login.class);
					startActivity(i);
					MsgToastUtil.MsgBox(this, "请先登录！");
				}			
				break;
			// Closing the confirmation panel re-enables btn_buy, which doBuy disabled when it
			// opened the panel.
			case R.id.btn_cancel:
				layout_tz_ok.setVisibility(View.GONE);
				btn_buy.setEnabled(true);				
				break;
			case R.id.btn_alert_cancel:
				layout_alert.setVisibility(View.GONE);
				break;
			// Opens ReChargeNewLL with showType 0 after hiding the low-balance alert.
			case R.id.btn_alert_submit:
				layout_alert.setVisibility(View.GONE);
				Intent intent = new Intent(this, ReChargeNewLL.class);
				Bundle bundle = new Bundle();			
				bundle.putInt("showType", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}
	
	//购买
	private void doBuy() {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			return;
		} else {			
			// The lowered threshold and the hint are set before the request, so the threshold that
			// the reply compares against already reflects the first-invest flag.
			if (!(MyApplication.getInstance().getUser_2().getFirstInvest().equals("0")) ){
				intBalance = 10.0f;
				txt_amount.setHint("请输入投资金额, 首次10元起投");
			}
			
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
			// No progress dialog is created for this request; the handlers only dismiss proDialog
			// if one is still open from the detail load.
			MyHttpRestClient.get("tbxx", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					if (MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
						if (jsonContent != null) {
							myBalance = Double.parseDouble(JSONUtil.getString(jsonContent, "fSjje"));	
							// A balance below intBalance opens the recharge alert and leaves the
							// confirmation panel closed, e.g. 30.0 against the default 50.
							if (myBalance < intBalance){
								 layout_alert.setVisibility(View.VISIBLE);
							}else{
								lbl_balance.setText(JSONUtil.getString(jsonContent, "fSjje"));	
								// lbl_tips is shown only when fhbNum parses to a value above zero.
								if (Integer.parseInt(JSONUtil.getString(jsonContent, "fhbNum")) > 0){
									lbl_tips.setVisibility(View.VISIBLE);
								}else{
									lbl_tips.setVisibility(View.GONE);
								}
								
								layout_tz_ok.setVisibility(View.VISIBLE);
								// btn_buy stays disabled while the panel is open, so the tbxx
								// request cannot be repeated until btn_cancel or the back key
								// closes the panel.
								btn_buy.setEnabled(false);
							}							
						}
					} else {

						MyApplication.showMsgInfo(response, "获取投标信息失败！");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse,
						Throwable throwable) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo("获取投标信息失败！");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}
			});
		}
	}
	
	
	private void doGet() {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			return;
		} else {
			// Checks run in this order and stop at the first failure: empty amount, amount above
			// allAmt, amount above myBalance, empty password; e.g. 500 with allAmt 1000 and
			// myBalance 200 fails on the balance check.
			if (txt_amount.getText().toString().equals("")) {
				MsgToastUtil.MsgBox(this, "请输入投资金额！");
			} else {
				double  amt = Double.parseDouble(txt_amount.getText().toString());
				if (amt > allAmt){
					MsgToastUtil.MsgBox(this, "投资金额不能大于当前可投资金额！");
				}else if (amt > myBalance){
					MsgToastUtil.MsgBox(this, "投资金额不能大于当前可用余额！");
				}else if (txt_pwd.getText().toString().equals("")) {
					MsgToastUtil.MsgBox(this, "请输入交易密码！");
				} else {					
					
					RequestParams params = new RequestParams();
					params.put("id", id);
					params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
					params.put("amount", txt_amount.getText().toString());
					params.put("password", txt_pwd.getText().toString());
					// A successful tb reply shows a toast and finishes the activity; a failed one
					// leaves the panel open so the user can retry.
					MyHttpRestClient.post("tb", params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}
							if (MyApplication.success(response)) {
								MsgToastUtil.MsgBox(ObjectDetail.this, "购买成功！");
								finish();
							} else {

								MyApplication.showMsgInfo(response, "标的购买失败！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String errorResponse,
								Throwable throwable) {
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}
							MyApplication.showMsgInfo("标的购买失败！");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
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
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Reads the view's own focus state; gaining focus shows the matching clear button only
		// when the field already has text, and losing focus always hides it.
		if (((TextView) v).hasFocus()) {
			if (!((TextView) v).getText().toString().equals("")) {
				switch (v.getId()) {
					case R.id.txt_pwd:
						btn_clear_pwd.setVisibility(View.VISIBLE);
						break;
					case R.id.txt_amount:
						btn_clear_amount.setVisibility(View.VISIBLE);
						break;
				}
			}			
		} else {
			switch (v.getId()) {
			case R.id.txt_pwd:
				btn_clear_pwd.setVisibility(View.GONE);
				break;
			case R.id.txt_amount:
				btn_clear_amount.setVisibility(View.GONE);
				break;
		}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
			case R.id.txt_pwd:
				// Done on the password field submits just like btn_ok; returning false leaves the
				// event to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doGet();
				}
				break;
		}
		return false;
	}
	
	private TextWatcher textWatcher1 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (txt_amount.getText().toString().equals("")) {
				btn_clear_amount.setVisibility(View.GONE);
			} else {
				if (btn_clear_amount.getVisibility() != View.VISIBLE) {
					btn_clear_amount.setVisibility(View.VISIBLE);
				}
			}
			
			if (!txt_amount.getText().toString().equals("")){
				Double amt = Double.parseDouble(txt_amount.getText().toString());
				// Projected earnings are amount × rate × months / 12 / 100, e.g. 1000 at rate 12
				// for 6 months gives 1000×12×6/12/100 = 60.00.
				lbl_getamount.setText(String.format("%.2f", (amt  * rate * months / 12 / 100)));
			}else{
				lbl_getamount.setText("0.00");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher textWatcher2 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the password clear button while there is text and hides it once the field is
			// empty.
			if (txt_pwd.getText().toString().equals("")) {
				btn_clear_pwd.setVisibility(View.GONE);
			} else {
				if (btn_clear_pwd.getVisibility() != View.VISIBLE) {
					btn_clear_pwd.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open confirmation panel and re-enables layout_get and btn_buy;
			// only when the panel is closed does it finish the activity, and it consumes the key
			// either way.
			if (layout_tz_ok.getVisibility() == View.VISIBLE) {
				layout_tz_ok.setVisibility(View.GONE);
				layout_get.setEnabled(true);
				btn_buy.setEnabled(true);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// TCAgent.onResume here and TCAgent.onPause below are called in each matching lifecycle
		// step.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
