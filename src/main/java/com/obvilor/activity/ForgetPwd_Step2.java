/*
 * Second step of password recovery. It receives the user name and phone from ForgetPwd_Step1, lets
 * the user request a new verification code, and posts the code and new password to "chkFdpasCod".
 * The get-code button is locked behind a countdown driven by one Runnable on a Handler, which
 * ticks down secIndex once per second. The countdown starts in loadData when extras arrive,
 * restarts after each successful code request, and is cancelled in onDestroy. As in step one,
 * proDialog is created by a request method and dismissed by whichever response callback runs, and
 * each text field's clear button follows its text and focus.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.CommonUtil;
import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPwd_Step2 extends Activity implements OnClickListener,OnEditorActionListener,OnFocusChangeListener
{
	private ImageButton btn_bar_left,btn_clear_code,btn_clear_pwd,btn_clear_repwd;		
	private TextView title,lbl_tips;
	private Button btn_ok,btn_getcode;
	private EditText txt_code,txt_pwd,txt_repwd;
	/**
	 * Created with no explicit Looper, so it binds to the thread constructing the activity. The
	 * runnable therefore updates the button on that thread.
	 */
	private Handler handler = new Handler();
	private ProgressDialog proDialog = null;
	/**
	 * Remains "" if the activity starts without extras, and that empty value is then sent to both
	 * endpoints.
	 */
	private String userName = "";
	private String phone = "";
	/**
	 * Seconds left before the get-code button is re-enabled.
	 */
	private int secIndex;
	/**
	 * Each run decrements the count first. Starting from 60, the first tick after one second shows
	 * "59秒", and the 60th tick reaches 0, restores the button text and enables it again. The whole
	 * lock therefore lasts 60 seconds.
	 */
	private Runnable runnable = new Runnable()	
	{
		public void run() 
		{
			secIndex--;
			if(secIndex <= 0)
			{
				btn_getcode.setText("获取验证码");
				btn_getcode.setEnabled(true);
				// The runnable is not reposted on this branch, so the countdown chain ends here.
				handler.removeCallbacks(this);				
			}
			else
			{
				btn_getcode.setText(secIndex +"秒");
				handler.postDelayed(this, 1000);
			}				
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_forgetpwd_step2);
		
		initView();
		
		loadData();
	}
	
	//初始化界面
	private void initView()
	{	
		btn_bar_left = (ImageButton)findViewById(R.id.btn_bar_left);	
		title = (TextView)findViewById(R.id.title);
		lbl_tips = (TextView)findViewById(R.id.lbl_tips);
		btn_clear_code = (ImageButton)findViewById(R.id.btn_clear_code);
		btn_clear_pwd = (ImageButton)findViewById(R.id.btn_clear_pwd);
		btn_clear_repwd = (ImageButton)findViewById(R.id.btn_clear_repwd);
		txt_code = (EditText)findViewById(R.id.txt_code);
		txt_pwd = (EditText)findViewById(R.id.txt_pwd);
		txt_repwd = (EditText)findViewById(R.id.txt_repwd);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_getcode = (Button)findViewById(R.id.btn_getcode);
		
					
		btn_bar_left.setOnClickListener(this);
		btn_clear_code.setOnClickListener(this);
		btn_clear_pwd.setOnClickListener(this);
		btn_clear_repwd.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		
		txt_code.addTextChangedListener(textWatcher1);
		txt_code.setOnFocusChangeListener(this);
		txt_pwd.addTextChangedListener(textWatcher2);
		txt_pwd.setOnFocusChangeListener(this);
		txt_repwd.addTextChangedListener(textWatcher3);
		txt_repwd.setOnFocusChangeListener(this);
		txt_repwd.setOnEditorActionListener(this);
	}
	
	//加载数据
	private void loadData()
	{				
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("设置密码");		
		
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, no countdown starts and the get-code button stays enabled.
		if(bundle != null)
		{
			userName = bundle.getString("userName");
			phone = bundle.getString("phone");
			
			// The countdown starts at once because Step1's successful "fdpas" request is what sent
			// the first code.
			lbl_tips.setText("验证码已经发送至" + CommonUtil.HidePhone(phone));
			btn_getcode.setEnabled(false);
			secIndex=60;
			handler.postDelayed(runnable, 1000);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_bar_left:
				finish();
				break;
			case R.id.btn_clear_code:
				txt_code.setText("");
				break;
			case R.id.btn_clear_pwd:
				txt_pwd.setText("");
				break;	
			case R.id.btn_clear_repwd:
				txt_repwd.setText("");
				break;
			case R.id.btn_ok:
				doNext();
				break;
			case R.id.btn_getcode:
				getVerifyCode();
				break;
		}
	}
	
	private void doNext()
	{
		// The checks run in order and the first failure stops submission. For example, with a code
		// entered and password "abc12", the length check rejects it (5 < 6) before the two
		// passwords are compared.
		if(!NetworkHelper.checkNetWorkStatus())
		{			
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		}
		else if(txt_code.getText().toString().equals(""))
		{
			MsgToastUtil.MsgBox(this, "请输入验证码！");
		}
		else if(txt_pwd.getText().toString().equals(""))
		{
			MsgToastUtil.MsgBox(this, "请输入密码！");
		}
		else if(txt_pwd.getText().toString().length() < 6)
		{
			MsgToastUtil.MsgBox(this, "密码不能少于6位！");
		}
		else if(!txt_pwd.getText().toString().equals(txt_repwd.getText().toString()))
		{
			MsgToastUtil.MsgBox(this, "2次密码输入不一置！");
		}
		else
		{
			DeviceUtil.hideKeyboard(txt_repwd);
			
			if(proDialog==null)
				proDialog = MessageHelper.showProgress(this, null, "正在提交...", false, true, R.drawable.loading);
			
			RequestParams params = new RequestParams();
			// The user name and phone come from the extras and cannot be edited on this screen.
			// Only the code and password come from the fields.
			params.put("userName", userName);
			params.put("mtel", phone);
			params.put("code", txt_code.getText().toString());
			params.put("pwd", txt_pwd.getText().toString());
			
			MyHttpRestClient.post("chkFdpasCod",params, new JsonHttpResponseHandler() 
			{				
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
				{										
					if(proDialog != null)
					{
						proDialog.dismiss();
						proDialog = null;
					}
					
					if(MyApplication.success(response))
					{
						// Step1 did not finish itself when it started this activity, so finishing
						// here returns to it.
						MsgToastUtil.MsgBox(ForgetPwd_Step2.this, "密码设置成功！");
						
						finish();
					}
					else
					{
						MyApplication.showMsgInfo(response,"密码设置失败！");
					}
				}
					
				@Override
				public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable e) 
				{					
					if(proDialog != null)
					{
						proDialog.dismiss();
						proDialog = null;
					}
					
					MyApplication.showMsgInfo("密码设置失败！");
				}
					
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable e, JSONObject errorResponse) 
				{									
					if(proDialog != null)
					{
						proDialog.dismiss();
						proDialog = null;
					}
					
					// A JSON error body is shown as given, while the string-body failure shows a
					// fixed message.
					MyApplication.showMsgInfo(errorResponse);
				}
			});
		}
	}
	
	/**
	 * Uses the same GET "fdpas" request as Step1 to ask the server to send a new code.
	 */
	private void getVerifyCode()
	{
		if(!NetworkHelper.checkNetWorkStatus())
		{			
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		}		
		else
		{			
			if(proDialog==null)
				proDialog = MessageHelper.showProgress(this, null, "正在提交...", false, true, R.drawable.loading);
			
			RequestParams params = new RequestParams();
			params.put("userName", userName);
			params.put("mtel", phone);
			
			MyHttpRestClient.get("fdpas",params, new JsonHttpResponseHandler() 
			{				
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
				{										
					if(proDialog != null)
					{
						proDialog.dismiss();
						proDialog = null;
					}
					
					if(MyApplication.success(response))
					{
						// The countdown restarts only after a successful response. A failed
						// request leaves the button enabled so the user can retry at once.
						btn_getcode.setEnabled(false);
						secIndex=60;
						lbl_tips.setText("验证码已经发送至" + CommonUtil.HidePhone(phone));
						MsgToastUtil.MsgBox(ForgetPwd_Step2.this,"验证码已经发送至" + CommonUtil.HidePhone(phone));
						// The button was just disabled and cannot be pressed again until the count
						// ends, so a press cannot start a second countdown while one is running.
						handler.postDelayed(runnable, 1000);
					}
					else
					{
						MyApplication.showMsgInfo(response,"获取验证码失败！");
					}
				}
					
				@Override
				public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable e) 
				{					
					if(proDialog != null)
					{
						proDialog.dismiss();
						proDialog = null;
					}
					
					MyApplication.showMsgInfo("获取验证码失败！");
				}
					
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable e, JSONObject errorResponse) 
				{									
					if(proDialog != null)
					{
						proDialog.dismiss();
						proDialog = null;
					}
					
					MyApplication.showMsgInfo(errorResponse);
				}
			});
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// On gaining focus, the field's clear button appears only if the field has text. On losing
		// focus, it is always hidden.
		if(((TextView)v).hasFocus())
        {
        	if(!((TextView)v).getText().toString().equals(""))
        	{
        		switch(v.getId())
            	{
            		case R.id.txt_pwd:
            			btn_clear_pwd.setVisibility(View.VISIBLE);
               			break;
            		case R.id.txt_code:
            			btn_clear_code.setVisibility(View.VISIBLE);        			
            			break;
            		case R.id.txt_repwd:
            			btn_clear_repwd.setVisibility(View.VISIBLE);        			
            			break;
            	}      
        	}
        }
		else
		{
			switch(v.getId())
        	{
            	case R.id.txt_pwd:
        			btn_clear_pwd.setVisibility(View.GONE);
           			break;
            	case R.id.txt_code:
            		btn_clear_code.setVisibility(View.GONE);        			
        			break;
            	case R.id.txt_repwd:
            		btn_clear_repwd.setVisibility(View.GONE);        			
        			break;
        	}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{		
        switch(v.getId())
        {        	
        	// Only Done on the repeat-password field submits. Returning false keeps the default
        	// editor handling.
        	case R.id.txt_repwd:
        		if(actionId == EditorInfo.IME_ACTION_DONE)
        		{
        			doNext();
        		}
        	break;
        }
        
		return false;
	}
	
	private TextWatcher textWatcher1 = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) 
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// The clear button is hidden for empty text and shown otherwise. The visibility check
			// avoids setting it again on every keystroke.
			if(txt_code.getText().toString().equals(""))
				btn_clear_code.setVisibility(View.GONE);
			else if(btn_clear_code.getVisibility() != View.VISIBLE)
				btn_clear_code.setVisibility(View.VISIBLE);
		}

	};
	
	private TextWatcher textWatcher2 = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) 
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			if(txt_pwd.getText().toString().equals(""))
				btn_clear_pwd.setVisibility(View.GONE);
			else if(btn_clear_pwd.getVisibility() != View.VISIBLE)
				btn_clear_pwd.setVisibility(View.VISIBLE);
		}

	};
	
	private TextWatcher textWatcher3 = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s) 
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			if(txt_repwd.getText().toString().equals(""))
				btn_clear_repwd.setVisibility(View.GONE);
			else if(btn_clear_repwd.getVisibility() != View.VISIBLE)
				btn_clear_repwd.setVisibility(View.VISIBLE);
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        // Back finishes this screen and consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	finish();  	
        	return true;
        }
        else
        {
        	return super.onKeyDown(keyCode, event);
        }
    }

	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Paired with the TCAgent.onPause call in onPause.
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
		// Removes any pending tick so the runnable does not touch the button after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
	}
}
