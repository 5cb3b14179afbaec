/*
 * Binds a phone number to the current user through two server calls. Tapping the get-code button
 * validates the form and posts userid, phone and zfmm to sendAuthCode. A successful reply disables
 * that button and starts a self-reposting countdown on the main-thread handler. OK, or Done on the
 * code field, sends userid and the typed code to sjrz. Success there updates the in-memory user
 * and finishes the screen. Both requests share one progress dialog field, and each callback clears
 * it. Each input's clear button is kept in step by its own text watcher and by the shared focus
 * listener.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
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
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Screen that binds a phone number to the logged-in user in two requests. sendAuthCode asks for a
 * code and needs the phone and payment password. sjrz then submits the code. The screen finishes
 * with result 1 on success and RESULT_CANCELED when the user backs out.
 */
public class BindingPhone extends Activity  implements View.OnClickListener, TextView.OnEditorActionListener,
                                                        View.OnFocusChangeListener
{
	private ImageButton btn_bar_left,btn_clear_phone,btn_clear_code,btn_clear_pwd;
	private TextView title;
	private EditText  txt_phone, txt_code , txt_pwd;
	private Button    btn_ok,btn_getcode;
	
	
	/**
	 * Seconds left before a new code may be requested. A successful send sets it to 60, and each
	 * runnable tick subtracts one.
	 */
	private int secIndex; 
	/**
	 * Created with the activity on the main thread, so the ticks run on the UI thread and may
	 * touch btn_getcode. onDestroy uses this same handler to cancel them.
	 */
	private Handler 	   handler = new Handler();
	/** The phone the last code from this screen was sent to; the server binds that one. */
	private String codePhone = "";
	/**
	 * Shared by both requests. It is only created when null, so a second tap while a request is
	 * pending shows no second dialog. Every callback dismisses it and sets it back to null so the
	 * next request can show one.
	 */
	private ProgressDialog proDialog = null;	
	/**
	 * Countdown tick, first posted one second after a successful send. Each run subtracts one and
	 * reposts itself, so the button shows 59秒 down to 1秒. It is re-enabled about 60 seconds after
	 * the send. Not reposting, or the removal at destroy, ends the loop.
	 */
	private Runnable runnable = new Runnable() 
	{
        @Override
        public void run() 
        {
        	secIndex --;
        	
        	if (secIndex <= 0)
        	{
        		btn_getcode.setText("获取验证码");
        		btn_getcode.setEnabled(true);
        		// Also drops any other pending post of this same Runnable, so no further tick runs
        		// after the button is re-enabled.
        		handler.removeCallbacks(this);
        	}
        	else
        	{
        		// Trace: secIndex is 60 after a send; the first tick a second later shows 59秒, and
        		// the sixtieth tick reaches 0 and restores the label.
        		btn_getcode.setText(secIndex + "秒");
        		handler.postDelayed(this, 1000);
        	}
        }
    };
    
	 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_bindingphone);
		
		// initView must run first, because loadData writes to views that initView looks up.
		initView();	
		loadData();
    }
	
	

	private void initView() 
	{
		btn_bar_left  = (ImageButton)findViewById(R.id.btn_bar_left);
		title         = (TextView)findViewById(R.id.title);
		txt_phone    = (EditText)findViewById(R.id.txt_phone);		
		txt_code      = (EditText)findViewById(R.id.txt_code);
		txt_pwd       = (EditText)findViewById(R.id.txt_pwd);
		btn_ok        = (Button)findViewById(R.id.btn_ok);
		btn_getcode   = (Button)findViewById(R.id.btn_getcode);
		
		btn_clear_phone = (ImageButton)findViewById(R.id.btn_clear_phone);	
		btn_clear_code = (ImageButton)findViewById(R.id.btn_clear_code);
		btn_clear_pwd = (ImageButton)findViewById(R.id.btn_clear_pwd);
		
		// One listener serves all six buttons; onClick tells them apart by view id.
		btn_bar_left.setOnClickListener(this);
		btn_ok.setOnClickListener(this);	
		btn_getcode.setOnClickListener(this);
		btn_clear_phone.setOnClickListener(this);
		btn_clear_code.setOnClickListener(this);
		btn_clear_pwd.setOnClickListener(this);

		
		// Each field gets a watcher and the focus listener, which together drive its clear button.
		// Only the code field also gets the editor listener, so Done submits from there.
		txt_phone.addTextChangedListener(textWatcher1);
		txt_phone.setOnFocusChangeListener(this);
		
		txt_pwd.addTextChangedListener(textWatcher3);
		txt_pwd.setOnFocusChangeListener(this);

		
		txt_code.addTextChangedListener(textWatcher2);
		txt_code.setOnFocusChangeListener(this);
		txt_code.setOnEditorActionListener(this);
	}

	private void loadData() 
	{

		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("绑定手机");
	}
	
	
    /************************
     * 用户行为（action）
     * 
     ************************/
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		    case R.id.btn_bar_left:		
		    	// RESULT_CANCELED tells the caller the phone was not bound.
		    	setResult(RESULT_CANCELED);
		        finish(); 	
		        break;
		        
		    case R.id.btn_ok:	
		    	doBinding();
		    	break;
		    	
		    // setText("") fires the field's watcher, which hides the clear button again.
		    case R.id.btn_clear_phone:	
		    	txt_phone.setText("");
		    	break;	
		    	
		    case R.id.btn_clear_pwd:	
		    	txt_pwd.setText("");
		    	break;	
		    	
		    case R.id.btn_clear_code:	
		    	txt_code.setText("");
		    	break;
		    	
		    case R.id.btn_getcode:	
		    	 getVerifyCode();
		    	break;	
		}
	}
	
	
	
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// A focused, non-empty field shows its clear button. A focused, empty one leaves the
		// button to its watcher. Losing focus always hides it.
		if(((TextView) v).hasFocus()) 
		{
			String txt = ((TextView) v).getText().toString();
			
			if (!txt.equals(""))
			{
				switch(v.getId())
				{
				    case R.id.txt_phone:
				    	btn_clear_phone.setVisibility(View.VISIBLE);
				    	break;
				    	
				    case R.id.txt_pwd:
				    	btn_clear_pwd.setVisibility(View.VISIBLE);
				    	break;
				    	
				    case R.id.txt_code:
				    	btn_clear_code.setVisibility(View.VISIBLE);
				    	break;
				} 
			}
		} 
		else 
		{
			switch(v.getId())
			{
			     case R.id.txt_phone:
			    	 btn_clear_phone.setVisibility(View.GONE);
			    	 break;
			    	 
			     case R.id.txt_pwd:
				    	btn_clear_pwd.setVisibility(View.GONE);
				    	break;
				    	
			     case R.id.txt_code:
				    	btn_clear_code.setVisibility(View.GONE);
				    	break;			    	 
			}
		}
	}
	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		switch (v.getId())
		{
		   case R.id.txt_code:		   
			    // Done on the code field runs the same binding as OK. Returning false leaves the
			    // action unconsumed for the default handling.
			    if (actionId == EditorInfo.IME_ACTION_DONE)  
		        {
		        	doBinding();
    
		        }
		   break;
		}
			
		return false;
	}
	
	
	
	// 获取验证码
	private void getVerifyCode()	
	{
		// The checks run in this order and stop at the first failure with a toast: network, phone
		// present, phone format per CommonUtil.isHandset, payment password present. The code field
		// is not needed yet.
		if (!NetworkHelper.checkNetWorkStatus())
		{
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");	
			return;
		}
		
		if (txt_phone.getText().toString().equals("")) 
		{
			MsgToastUtil.MsgBox(this, "请输入手机号码！");				
			return;
		}
		
		if (!CommonUtil.isHandset(txt_phone.getText().toString())) 
		{					
			MsgToastUtil.MsgBox(this, "手机号码不合法！");			
			return;
		}

		if (txt_pwd.getText().toString().equals("")) 
		{
			MsgToastUtil.MsgBox(this, "请输入支付密码！");				
			return;		
		}
		
		
		if (proDialog == null) 
		{
			proDialog = MessageHelper.showProgress(this,null,
					                                 "正在获取验证码...", false,  
					                                   true, R.drawable.loading);
		}	
		
    	/************************************
    	 *   向服务器发送获取验证码的请求
    	 ************************************/
		
	    RequestParams params = new RequestParams();		    
		// getUser_2 must return a user here, or this line throws before any request is sent.
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());	
		params.put("phone", txt_phone.getText().toString());
		params.put("zfmm", txt_pwd.getText().toString());
			
		// The request is asynchronous: this method returns at once, and the result arrives in one
		// of the three callbacks below.
		MyHttpRestClient.post("sendAuthCode", params,
		new JsonHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				if (proDialog != null)
				{
				    proDialog.dismiss();
				    proDialog = null;					
				}
				
				// MyApplication.success judges the response body, so an HTTP success whose body
				// reports failure still takes the else branch.
				if (MyApplication.success(response))		  // 请求成功 
				{	
					// The button is disabled before the countdown starts, so no new send can be
					// made until the runnable re-enables it.
					btn_getcode.setEnabled(false);
					secIndex = 60;
					// The phone is read when the response arrives, not when the request was built.
					codePhone = txt_phone.getText().toString();
					MsgToastUtil.MsgBox(BindingPhone.this,"验证码已经发送至" +
							       CommonUtil.HidePhone(txt_phone.getText().toString()));										
					// The first tick is delayed one second, so 60 is never displayed; the button
					// keeps its old label, disabled, until then.
					handler.postDelayed(runnable, 1000); 	// 一秒后开始执行runnable
				}
				else  
				{				
					MyApplication.showMsgInfo(response, "获取验证码失败！");
				}
			}
			
			
			// loopj calls this overload when the error body is not JSON, and the next one when it
			// is.
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)
			{
				if (proDialog != null)
				{
					proDialog.dismiss();
					proDialog = null;
				}
				
				MyApplication.showMsgInfo("获取验证码失败！");	
				
			}
			
			
		   @Override
		   public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		   {
				if (proDialog != null)
				{
					proDialog.dismiss();
					proDialog = null;
				}
				
				MyApplication.showMsgInfo(errorResponse);			
		   }
		});	
		
	}
	
	/*********************************
	 *   绑定手机
	 *********************************/
    private void doBinding()
    {
		// Same order of checks as the send, but the code is required instead of the password.
		if (!NetworkHelper.checkNetWorkStatus())
		{
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");	
			return;
		}
		
		if (txt_phone.getText().toString().equals("")) 
		{
			MsgToastUtil.MsgBox(this, "请输入手机号码！");				
			return;
		}
		
		if (!CommonUtil.isHandset(txt_phone.getText().toString())) 
		{					
			MsgToastUtil.MsgBox(this, "手机号码不合法！");			
			return;
		}	
		
		
		// The code is only checked for presence; whether it matches is left to the server.
		if (txt_code.getText().toString().equals("")) 
		{
			MsgToastUtil.MsgBox(this, "请输入验证码！");				
			return;
		}
		
		
		if (proDialog == null) 
		{
			proDialog = MessageHelper.showProgress(this,null,
					                                 "正在绑定手机...", false,  
					                                   true, R.drawable.loading);
		}	
		
    	/************************************
    	 *   向服务器发送绑定手机的请求
    	 ************************************/
		
	    RequestParams params = new RequestParams();		    
		// Only userid and the code are sent. The phone is validated locally but not included.
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());	
		params.put("authenticode", txt_code.getText().toString());
			
		// This is a GET, unlike the POST used for sendAuthCode.
		MyHttpRestClient.get("sjrz", params,
		new JsonHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				if (proDialog != null)
				{
				    proDialog.dismiss();
				    proDialog = null;					
				}
				
				if (MyApplication.success(response))		  // 请求成功 
				{	
					// On success the phone the code was sent to (the typed one if this screen did
					// not send it) is written into the local user and setPhoneTication(true) is
					// recorded. Other screens then see the binding without reloading the user.
					MyApplication.getInstance().getUser_2().setPhone(codePhone.equals("") ? txt_phone.getText().toString() : codePhone);
					MyApplication.getInstance().getUser_2().setPhoneTication(true);
					
					MsgToastUtil.MsgBox(BindingPhone.this,"手机绑定成功！");
					// Result 1 tells the caller the binding succeeded.
					setResult(1);
					finish(); 	
				}
				else  
				{				
					// On a reported failure the screen stays open with its fields intact, so the
					// user can correct the code and retry.
					MyApplication.showMsgInfo(response);
				}
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)
			{
				if (proDialog != null)
				{
				    proDialog.dismiss();
				    proDialog = null;					
				}
				
				MyApplication.showMsgInfo("获取验证码失败！");	
				
			}
			
			
		   @Override
		   public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		   {
				if (proDialog != null)
				{
				    proDialog.dismiss();
				    proDialog = null;					
				}
				
				MyApplication.showMsgInfo(errorResponse);			
		   }
		 });
   }
		
	

	
	/*******************
	 *   手机号码排除
	 *******************/
	private TextWatcher textWatcher1 = new TextWatcher() 
	{

		public void afterTextChanged(Editable s) 
		{

		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start,
				int before, int count) 
		{   
				
			// onTextChanged sees the updated text. Empty hides the clear button; non-empty shows
			// it, and the visibility check skips redundant calls.
			if (txt_phone.getText().toString().equals(""))	
			{
				btn_clear_phone.setVisibility(View.GONE);
			}
			else
			{
				if(btn_clear_phone.getVisibility() != View.VISIBLE)
				{
					btn_clear_phone.setVisibility(View.VISIBLE);	
				}
			}
		}
	};
	
	
	/*******************
	 *   支付密码
	 *******************/
	private TextWatcher textWatcher3 = new TextWatcher() 
	{

		public void afterTextChanged(Editable s) 
		{

		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start,
				int before, int count) 
		{   
				
			// Same rule for the payment password field.
			if (txt_pwd.getText().toString().equals(""))	
			{
				btn_clear_pwd.setVisibility(View.GONE);
			}
			else
			{
				if(btn_clear_pwd.getVisibility() != View.VISIBLE)
				{
					btn_clear_pwd.setVisibility(View.VISIBLE);	
				}
			}
		}
	};
	
	
	/*******************
	 *   验证码
	 *******************/
	private TextWatcher textWatcher2 = new TextWatcher() 
	{

		public void afterTextChanged(Editable s) 
		{

		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start,
				int before, int count) 
		{   
				
			// Same rule for the code field.
			if (txt_code.getText().toString().equals(""))	
			{
				btn_clear_code.setVisibility(View.GONE);
			}
			else
			{
				if(btn_clear_code.getVisibility() != View.VISIBLE)
				{
					btn_clear_code.setVisibility(View.VISIBLE);	
				}
			}
		}
	};
		
	
	
    /****************
     *  按键事件处理 
     ****************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean flag;

        // Back acts like the bar's back button: RESULT_CANCELED, then finish. The key is consumed so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        { 		
        	 setResult(RESULT_CANCELED);
	         finish();  	
             flag = true;  
        }
        else
        {
        	 // Keys other than back get the default handling.
        	 flag = super.onKeyDown(keyCode, event); 
        }
           
        return flag;  
    }	
    
    
    @Override
	public void onResume()
    {	
		super.onResume();	
		// TCAgent session tracking is paired here and in onPause.
		TCAgent.onResume(this);
	}
    
	
	@Override
	public void onPause()
	{	
		super.onPause();	
		TCAgent.onPause(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels a pending countdown tick. Without this the runnable keeps reposting and writing
		// to the button after the screen is gone.
		handler.removeCallbacks(runnable);
	}
}
