/*
 * Collects a new bank card binding: the bank, card number, opening city and branch name, with the
 * user's masked name and ID shown read-only. The bank and city come from BankCard_List and
 * SelCity, launched for results with request codes 1 and 2. They are stored in bankType, province
 * and city for later submission. Pressing OK runs checkBankCard. It checks every field, then asks
 * the server for the bank name of the typed card number, and calls doAdd only if that name appears
 * in the application's bank list. doAdd submits the binding, copies the values into the shared
 * user object, and returns them with result code 1.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class BankCard_Add extends Activity implements OnClickListener,OnFocusChangeListener{

	private TextView title,lbl_bank,lbl_city,lbl_name,lbl_idcardno;
	private EditText txt_bankcardno,txt_bankname;
	private Button btn_ok,btn_forgetbank,btn_theserver,btn_thebank;
	private LinearLayout layout_bank,layout_city;
	private ImageButton btn_bar_left,btn_clear_bankcardno,btn_clear_bankname;
	
	/**
	 * Progress dialog shared by both requests. It is reset to null on every response so the next
	 * request shows a fresh one.
	 */
	private ProgressDialog proDialog=null;
	/**
	 * Set only by a bank picked from BankCard_List; stays 0 until then.
	 */
	private int bankType;
	/**
	 * Empty strings mean no city was picked. checkBankCard rejects the form until SelCity has
	 * filled both.
	 */
	private String province="",city="";
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bankcard_add);

        initView();
		
		loadData();
    }
    
    private void initView() {
    	btn_bar_left=(ImageButton)findViewById(R.id.btn_bar_left);
		title=(TextView)findViewById(R.id.title);
		lbl_bank=(TextView)findViewById(R.id.lbl_bank);
		lbl_city=(TextView)findViewById(R.id.lbl_city);
		lbl_name=(TextView)findViewById(R.id.lbl_name);
		lbl_idcardno=(TextView)findViewById(R.id.lbl_idcardno);
		txt_bankcardno=(EditText)findViewById(R.id.txt_bankcardno);
		txt_bankname=(EditText)findViewById(R.id.txt_bankname);
		layout_city=(LinearLayout)findViewById(R.id.layout_city);
		layout_bank=(LinearLayout)findViewById(R.id.layout_bank);
		btn_thebank=(Button)findViewById(R.id.btn_thebank);
		btn_forgetbank=(Button)findViewById(R.id.btn_forgetbank);
		btn_theserver=(Button)findViewById(R.id.btn_theserver);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_clear_bankcardno=(ImageButton)findViewById(R.id.btn_clear_bankcardno);
		btn_clear_bankname=(ImageButton)findViewById(R.id.btn_clear_bankname);


		btn_bar_left.setOnClickListener(this);
		btn_thebank.setOnClickListener(this);
		btn_forgetbank.setOnClickListener(this);
		btn_theserver.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		layout_city.setOnClickListener(this);
		layout_bank.setOnClickListener(this);
		btn_clear_bankcardno.setOnClickListener(this);
		btn_clear_bankname.setOnClickListener(this);
		txt_bankcardno.addTextChangedListener(textWatcher3);
		txt_bankcardno.setOnFocusChangeListener(this);
		txt_bankname.addTextChangedListener(textWatcher4);
		txt_bankname.setOnFocusChangeListener(this);
    }
    
    private void loadData(){
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("绑定银行卡");

		lbl_name.setText(MyApplication.getInstance().getUser_2().getHideName());
		lbl_idcardno.setText(MyApplication.getInstance().getUser_2().getHideIdCardNo());
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:{
			// RESULT_CANCELED tells BankCard that nothing was bound.
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		}
		case R.id.btn_ok:{
			checkBankCard();
			break;
		}
		// Tapping the bank row waits for a result with request code 1, which fills lbl_bank and
		// bankType.
		case R.id.layout_bank:{
			Intent intent=new Intent(BankCard_Add.this,BankCard_List.class);
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.btn_theserver:{
        	Bundle bundle = new Bundle();  
            /* 往Bundle中存放数据 */  
            bundle.putString("valueString", "0123-45678");  
            bundle.putInt("valueType", 0);  
            /* 新建一个Intent对象 */  
            Intent intent = new Intent(BankCard_Add.this,Dialog_OkCancel.class);
            /* 把Bundle存放到intent中 */  
            intent.putExtras(bundle); 
            startActivity(intent); 
        	break;
        }
		// Opens the same bank list without requesting a result, so a choice made there does not
		// fill the form.
		case R.id.btn_thebank:{
			Intent intent=new Intent(BankCard_Add.this,BankCard_List.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_clear_bankcardno:{
			txt_bankcardno.setText("");
			break;
		}
		// Request code 2 routes the picked province and city to the second case of
		// onActivityResult.
		case R.id.layout_city:{
			Intent intent=new Intent(BankCard_Add.this,SelCity.class);
			startActivityForResult(intent, 2);
			break;
		}
		case R.id.btn_clear_bankname:{
			txt_bankname.setText("");
			break;
		}
		case R.id.btn_forgetbank:{
			Intent intent=new Intent(BankCard_Add.this,BankServer.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:{
			if (resultCode==1) {
				Bundle bundle=data.getExtras(); 
				if(bundle != null){
					// The bank name goes into the label that checkBankCard tests and that doAdd
					// sends as the bank field.
					bankType=bundle.getInt("bankType");
					lbl_bank.setText(bundle.getString("bankName"));
				}
			}
			break;
		}
		case 2:{
			if (resultCode==1) {
				Bundle bundle=data.getExtras(); 
				if(bundle != null){
					province=bundle.getString("province");
					city=bundle.getString("city");
					// The label joins the two values with two spaces, for example "A  B". The
					// separate fields are what get validated and submitted.
					lbl_city.setText(province+"  "+city);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the field's clear button on gaining focus only if it already holds text, and hides
		// it on losing focus. Together with the watchers below, this keeps each clear button
		// visible only while its field is focused and non-empty.
		if (((TextView)v).hasFocus()) {
			if (!((TextView)v).getText().toString().equals("")) {
				switch (v.getId()) {
				case R.id.txt_bankcardno:{
					btn_clear_bankcardno.setVisibility(View.VISIBLE);
					break;
				}
				case R.id.txt_bankname:{
					btn_clear_bankname.setVisibility(View.VISIBLE);
					break;
				}
				default:
					break;
				}
			}
		}else {
			switch (v.getId()) {
			case R.id.txt_bankcardno:{
				btn_clear_bankcardno.setVisibility(View.GONE);
				break;
			}
			case R.id.txt_bankname:{
				btn_clear_bankname.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}
		}
	}
	/**
	 * Keeps the card-number clear button in step with the text while typing. Emptying the field,
	 * including with the clear button, hides it again.
	 */
	private TextWatcher textWatcher3=new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (txt_bankcardno.getText().toString().equals("")) {
				btn_clear_bankcardno.setVisibility(View.GONE);
			}else {
				if (btn_clear_bankcardno.getVisibility()!=View.VISIBLE) {
					btn_clear_bankcardno.setVisibility(View.VISIBLE);
				}
			}
		}		
	};
	/**
	 * Same behaviour as textWatcher3, applied to the branch-name field and its clear button.
	 */
	private TextWatcher textWatcher4=new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (txt_bankname.getText().toString().equals("")) {
				btn_clear_bankname.setVisibility(View.GONE);
			}else {
				if (btn_clear_bankname.getVisibility()!=View.VISIBLE) {
					btn_clear_bankname.setVisibility(View.VISIBLE);
				}
			}
		}		
	};
	
	/**
	 * Second request, run only after checkBankCard accepts the card. It re-checks the network,
	 * because it is reached asynchronously from the first response.
	 */
	private void doAdd(){
		if(!NetworkHelper.checkNetWorkStatus()){
			MsgToastUtil.MsgBox(BankCard_Add.this, "当前手机没有连入网络！");
		}else {
			if(proDialog==null){
				proDialog = MessageHelper.showProgress(BankCard_Add.this, null, "正在提交...", false, true, R.drawable.loading);
			}
			// The bank field is sent as the displayed label text, and province and city as picked
			// from SelCity.
			RequestParams params=new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
			params.put("cYhkh", txt_bankcardno.getText().toString());
			params.put("cKhyh", lbl_bank.getText().toString());
			params.put("cKhhmc", txt_bankname.getText().toString());
			params.put("cShen", province);
			params.put("cShi", city);
			MyHttpRestClient.get("BindCard", params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if(proDialog!=null){
						proDialog.dismiss();
						proDialog=null;
					}
					// On success, the shared user object is updated before this screen finishes.
					// Other screens that read it, such as BankCard's loadData, then see the new
					// card without another fetch.
					if (MyApplication.success(response)){
						MyApplication.getInstance().getUser_2().setCardCode(txt_bankcardno.getText().toString());
						MyApplication.getInstance().getUser_2().setBankName(lbl_bank.getText().toString());
						MyApplication.getInstance().getUser_2().setCreateBank(txt_bankname.getText().toString());
						MyApplication.getInstance().getUser_2().setProvince(province);
						MyApplication.getInstance().getUser_2().setCity(city);
						MyApplication.getInstance().getUser_2().setType(bankType);
						//talkingData添加绑卡用户统计
						TalkingDataAppCpa.onCustEvent2();
						//talkingdata绑卡统计
			    		TCAgent.onEvent(BankCard_Add.this, "bangka");

						// The extras here use exactly the keys BankCard reads in its
						// onActivityResult: bankType, bankName and bankCode.
						Intent data = new Intent();  
						Bundle b = new Bundle();
						b.putInt("bankType", bankType);
						b.putString("bankName", lbl_bank.getText().toString());
						b.putString("bankCode", txt_bankcardno.getText().toString());

						data.putExtras(b);
						// Result code 1 rather than RESULT_OK is what both callers test for
						// success.
						BankCard_Add.this.setResult(1, data); 
						MsgToastUtil.MsgBox(BankCard_Add.this, "银行卡绑定成功！");
						finish();
					}else {
						MyApplication.showMsgInfo(response,"银行卡绑定失败！");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					// Each failure path dismisses the dialog before reporting, so the screen is
					// never left blocked behind the progress spinner.
					if(proDialog!=null){
						proDialog.dismiss();
						proDialog=null;
					}
					MyApplication.showMsgInfo("银行卡绑定失败！");
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
					if(proDialog!=null){
						proDialog.dismiss();
						proDialog=null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}
			});
		}
	}
    /**
     * Checks the form in a fixed order and shows a toast for the first problem found: network,
     * then bank, card number, city, and branch name. Only a complete form reaches the server.
     */
    private void checkBankCard(){
    	if(!NetworkHelper.checkNetWorkStatus()){
			MsgToastUtil.MsgBox(BankCard_Add.this, "当前手机没有连入网络！");
		}else if (lbl_bank.getText().toString().equals("")) {
			MsgToastUtil.MsgBox(BankCard_Add.this, "请选择所属银行！");
		}else if (txt_bankcardno.getText().toString().equals("")) {
			MsgToastUtil.MsgBox(BankCard_Add.this, "请输入银行卡号！");
		}else if (province.equals("")||city.equals("")) {
			MsgToastUtil.MsgBox(BankCard_Add.this, "请选择开户城市！");
		}else if (txt_bankname.getText().toString().equals("")) {
			MsgToastUtil.MsgBox(BankCard_Add.this, "请输入开户行！");
		}else {
			// The dialog stays on screen across the lookup. onSuccess dismisses it, and doAdd then
			// opens a new one for the bind.
			if(proDialog==null){
				proDialog = MessageHelper.showProgress(BankCard_Add.this, null, "正在提交...", false, true, R.drawable.loading);
			}
			RequestParams params=new RequestParams();
			params.put("kh", txt_bankcardno.getText().toString());
			// Looks up the bank that issued the typed card number and sends only that number.
			MyHttpRestClient.get("bankName", params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if(proDialog!=null){
						proDialog.dismiss();
						proDialog=null;
					}
					if(MyApplication.success(response)){
						// If the response has no "content" object, nothing further happens: the
						// dialog is already gone and no toast is shown.
						JSONObject jsonfield=JSONUtil.getJSONObject(response, "content");
						if(jsonfield!=null){
							boolean isExits=false;
							String value=JSONUtil.getString(jsonfield, "bankName");
							// Linear search over the bank list held by MyApplication, comparing
							// the server's bank name with each entry's name. The binding continues
							// only on an exact match.
							for (int i = 0; i < MyApplication.getInstance().getBankList().size(); i++) {
								if (value.equals(MyApplication.getInstance().getBankList().get(i).getName())) {
									isExits=true;
									break;
								}
							}
							if (isExits) {
								doAdd();
							}else {
								MsgToastUtil.MsgBox(BankCard_Add.this, "系统暂不支持绑定该银行卡，请更换！");
							}
						}
					}else {
						MyApplication.showMsgInfo(response,"检验银行卡有效性失败！");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					if(proDialog!=null){
						proDialog.dismiss();
						proDialog=null;
					}
					MyApplication.showMsgInfo("检验银行卡有效性失败！");
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
					if(proDialog!=null){
						proDialog.dismiss();
						proDialog=null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}
			});
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Behaves like the title-bar back button, returning RESULT_CANCELED.
        	this.setResult(RESULT_CANCELED);
        	finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported to TCAgent, as on the BankCard screen.
		TCAgent.onResume(this);
	}
 
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
}
