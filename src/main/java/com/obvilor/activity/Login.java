/*
 * Collects an account name and password, checks them locally, and posts them to the "login"
 * endpoint. When the server reports success and includes a "content" object, it loads that object
 * into the application-wide user, saves it locally, messages MainActivity's handler and finishes
 * with result code 1. The toolbar back button and the hardware back key both finish with
 * RESULT_CANCELED, so a caller started for a result can tell a login from a cancel. Each text
 * field has a clear button whose visibility follows the field's text (through a TextWatcher) and
 * its focus (through onFocusChange). Analytics session tracking is tied to onResume and onPause.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class Login extends Activity implements View.OnClickListener,TextView.OnEditorActionListener, View.OnFocusChangeListener{
	
	private Button btn_login,btn_forget,btn_regist;
	private ImageButton btn_bar_left,btn_clear_account,btn_clear_pwd;
    private TextView title;
    private EditText txt_account,txt_pwd;	
    /**
     * Dialog for the login request in flight; null means none is showing. Every response callback
     * dismisses it and sets it back to null, so the next doLogin can create a fresh one.
     */
    private ProgressDialog proDialog=null;
    
	/**
	 * initView must run before loadData, because loadData writes into the views that initView
	 * looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login);
		initView();
		loadData();
	}
	
	private void initView(){
		btn_bar_left=(ImageButton)findViewById(R.id.btn_bar_left);
		title=(TextView)findViewById(R.id.title);
		
		txt_account=(EditText)findViewById(R.id.txt_account);
		txt_pwd=(EditText)findViewById(R.id.txt_pwd);
		btn_login=(Button)findViewById(R.id.btn_login);
		btn_forget=(Button)findViewById(R.id.btn_forget);
		btn_regist=(Button)findViewById(R.id.btn_regist);
		btn_clear_account=(ImageButton)findViewById(R.id.btn_clear_account);
		btn_clear_pwd=(ImageButton)findViewById(R.id.btn_clear_pwd);
		
		btn_bar_left.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		btn_clear_account.setOnClickListener(this);
		btn_clear_pwd.setOnClickListener(this);
		txt_account.addTextChangedListener(textWatcher1);
		txt_account.setOnFocusChangeListener(this);
		txt_pwd.addTextChangedListener(textWatcher2);
		txt_pwd.setOnFocusChangeListener(this);
		// Only the password field gets an editor-action listener, so the keyboard's Done key
		// submits from the last field.
		txt_pwd.setOnEditorActionListener(this);
		
	}
	
	private void loadData(){
			btn_bar_left.setImageResource(R.drawable.icon_back);
	        title.setText("登录");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_bar_left:
			// A cancel result lets the caller tell this apart from the setResult(1) that a
			// successful login sets.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_forget:{	 
			Intent i=new Intent(Login.this,ForgetPwd_Step1.class);
			startActivity(i); 
			}
			 break;
		case R.id.btn_regist:{	 
			Intent i=new Intent(Login.this,Regist_Step1.class);
			startActivity(i); 
			// Registration replaces this screen, so going back from registration does not return
			// here; forgot-password keeps this screen on the back stack.
			finish();
			}
			 break;
		case R.id.btn_clear_account:
			txt_account.setText(""); 
			break;
		case R.id.btn_clear_pwd:
			txt_pwd.setText(""); 
			break;
		
		}
	}
	
	/**
	 * The checks run in order (network, account, password), and the first failure shows a toast
	 * and returns without sending anything. Emptiness is tested by exact equality with "", so a
	 * field holding only spaces passes.
	 */
	private void doLogin(){
		DeviceUtil.hideKeyboard(txt_pwd);
		if(!NetworkHelper.checkNetWorkStatus()){
	 		  MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
	 		  return;
	 	}else if(txt_account.getText().toString().equals("")){
			MsgToastUtil.MsgBox(this, "请输入你的账号！");
			return;
		}else if(txt_pwd.getText().toString().equals("")){
			MsgToastUtil.MsgBox(this, "请输入你的密码！");
			return;
		}
		// Reuses a dialog that is already showing instead of stacking a second one.
		if(proDialog==null)
			proDialog=MessageHelper.showProgress(this, null, "正在提交...", false, true,R.drawable.loading);   
		RequestParams params = new RequestParams();
		params.put("userName", txt_account.getText().toString());
		params.put("password", txt_pwd.getText().toString());
		MyHttpRestClient.post("login", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	if(proDialog!=null){
		    		proDialog.dismiss();
		    		proDialog=null;
		    	}
				// The outcome is judged from the response body by MyApplication.success, so an
				// HTTP success whose payload says failure goes to the else branch.
				if(MyApplication.success(response)){
					JSONObject jsonContent=JSONUtil.getJSONObject(response, "content");
					// When a successful payload has no "content" object, the dialog closes and the
					// screen stays open with no message.
					if(jsonContent!=null){
						MyApplication.getInstance().getUser_2().initWithJSONObject(jsonContent);
						// The stored login name is taken from the account field as it reads when
						// the response arrives, not from the server reply.
						MyApplication.getInstance().getUser_2().setLoginName(txt_account.getText().toString());
						MyApplication.getInstance().getUser_2().writeInfoIntoLocal();
						Message msgMessage=new Message();
						msgMessage.what=4369;
						// The main screen learns of the login through its handler; 4369 is the
						// what code that handler receives.
						MainActivity.instance.handler.sendMessage(msgMessage);
						TalkingDataAppCpa.onLogin(MyApplication.getInstance().getUser_2().getUserid());
						TCAgent.onEvent(Login.this, "denglu");
						MsgToastUtil.MsgBox(Login.this,"登录成功！");
						setResult(1);
						finish();
					}
				}else{
					 MyApplication.showMsgInfo(response,"用户登录失败！");
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable throwable) {
		    	if(proDialog!=null){
		    		proDialog.dismiss();
		    		proDialog=null;
		    	}
		    	MyApplication.showMsgInfo("用户登录失败！");
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
		    	if(proDialog!=null){
		    		proDialog.dismiss();
		    		proDialog=null;
		    	}
		    	MyApplication.showMsgInfo(errorResponse);
		    }
		});
	} 
	
	/**
	 * Shows the account clear button only while the field has text, and checks the current
	 * visibility to skip a redundant set.
	 */
	private TextWatcher textWatcher1=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(txt_account.getText().toString().equals("")){
				 btn_clear_account.setVisibility(View.GONE);
			}else{
				if(btn_clear_account.getVisibility()!=View.VISIBLE){
					btn_clear_account.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Same rule as the account watcher, applied to the password field and its clear button.
	 */
	private TextWatcher textWatcher2=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(txt_pwd.getText().toString().equals("")){
				 btn_clear_pwd.setVisibility(View.GONE);
			}else{
				if(btn_clear_pwd.getVisibility()!=View.VISIBLE){
					btn_clear_pwd.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
    public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus, a field's clear button appears only if the field already has text; on
		// losing focus, it is hidden whatever the text.
		if(((TextView) v).hasFocus()){    //得到焦点
			if(!((TextView) v).getText().toString().equals("")){
				switch(v.getId()){  
				case R.id.txt_account:  
					btn_clear_account.setVisibility(View.VISIBLE);   
					break;  
				case R.id.txt_pwd:  
					btn_clear_pwd.setVisibility(View.VISIBLE);   
					break;  
				}  
			}
		}else{    //失去焦点
			switch(v.getId()){  
			case R.id.txt_account:   
				btn_clear_account.setVisibility(View.GONE);   
				break;  
			case R.id.txt_pwd:  
				btn_clear_pwd.setVisibility(View.GONE);
				break;
			}  
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(v.getId()){
		case R.id.txt_pwd: 
			if(actionId==EditorInfo.IME_ACTION_DONE){
				doLogin();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the default Done handling still runs
		// after doLogin.
		return false;
	}
	
	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 	   boolean result;
 	   switch (keyCode) {
 	      // The back key mirrors the toolbar back button by setting RESULT_CANCELED before
 	      // finishing; other keys get the default handling.
 	      case KeyEvent.KEYCODE_BACK:
 	    	 setResult(RESULT_CANCELED);
 	    	 finish();  
 	    	 result=true;
 			 break;
 	      default:
 	    	 result=super.onKeyDown(keyCode, event);
 	   }
 	   return result;
 	}
	 
	@Override
	public void onResume()
	{
		super.onResume();
		// The analytics session resume here is paired with the pause in onPause.
		TCAgent.onResume(this);   
	}  
	@Override
    public void onPause() {
        super.onPause(); 
        TCAgent.onPause(this);
	}
}
