/*
 * Collects a user name and phone number, checks them on the device, then sends them with a GET
 * request to "fdpas" through MyHttpRestClient. On a response that MyApplication.success accepts,
 * it opens ForgetPwd_Step2 and passes the two values as the extras "userName" and "phone". The
 * proDialog field is shared between doNext and its three response callbacks: doNext creates it and
 * whichever callback runs dismisses it. Each text field has a clear button. Its text watcher and
 * the shared focus listener together keep that button visible only while the field holds text.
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

public class ForgetPwd_Step1 extends Activity implements OnClickListener,OnEditorActionListener,OnFocusChangeListener
{
	private ImageButton btn_bar_left,btn_clear_user,btn_clear_phone;		
	private TextView title;
	private Button btn_next;
	private EditText txt_user,txt_phone;
	/**
	 * Stays null while no dialog is showing. doNext only creates one when this is null, so
	 * pressing submit again while a request is pending reuses the open dialog. Each callback
	 * dismisses it and resets it to null so the next submission can create a fresh one.
	 */
	private ProgressDialog proDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_forgetpwd_step1);
		
		// initView must run first because loadData writes to views that initView looks up.
		initView();
		
		loadData();
	}
	
	//初始化界面
	private void initView()
	{	
		btn_bar_left = (ImageButton)findViewById(R.id.btn_bar_left);	
		title = (TextView)findViewById(R.id.title);
		btn_clear_user = (ImageButton)findViewById(R.id.btn_clear_user);
		btn_clear_phone = (ImageButton)findViewById(R.id.btn_clear_phone);
		txt_user = (EditText)findViewById(R.id.txt_user);
		txt_phone = (EditText)findViewById(R.id.txt_phone);
		btn_next = (Button)findViewById(R.id.btn_next);
													
		btn_bar_left.setOnClickListener(this);
		btn_clear_user.setOnClickListener(this);
		btn_clear_phone.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		txt_phone.setOnEditorActionListener(this);
		
		// The watcher shows or hides the clear button as the text changes, and the focus listener
		// hides it when the field loses focus.
		txt_user.addTextChangedListener(textWatcher1);
		txt_user.setOnFocusChangeListener(this);
		txt_phone.addTextChangedListener(textWatcher2);
		txt_phone.setOnFocusChangeListener(this);
	
		txt_phone.setOnEditorActionListener(this);
	}
	
	//加载数据
	private void loadData()
	{				
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("忘记密码");		
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_bar_left:
				finish();
				break;
			case R.id.btn_clear_phone:
				txt_phone.setText("");
				break;
			case R.id.btn_clear_user:
				txt_user.setText("");
				break;	
			case R.id.btn_next:
				doNext();
				break;			
		}
	}
	
	//下一步
	private void doNext()
	{
		// The checks run in order, and the first one that fails shows a toast and sends nothing.
		// For example, an empty user name together with a malformed phone number produces only the
		// user-name prompt.
		if(!NetworkHelper.checkNetWorkStatus())
		{			
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		}
		else if(txt_user.getText().toString().equals(""))
		{
			MsgToastUtil.MsgBox(this, "请输入用户名！");
		}
		else if(txt_phone.getText().toString().equals(""))
		{
			MsgToastUtil.MsgBox(this, "请输入手机号码！");
		}
		else if(!CommonUtil.isHandset(txt_phone.getText().toString()))
		{
			MsgToastUtil.MsgBox(this, "手机号码输入不合法！");
		}
		else
		{
			DeviceUtil.hideKeyboard(txt_phone);
			
			if(proDialog==null)
				proDialog = MessageHelper.showProgress(this, null, "正在提交...", false, true, R.drawable.loading);
			
			RequestParams params = new RequestParams();
			// The server parameter for the phone is "mtel", while the extra passed to the next
			// screen is named "phone".
			params.put("userName", txt_user.getText().toString());
			params.put("mtel", txt_phone.getText().toString());
			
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
					
					// Both fields are read again here, at response time, so any edits made while
					// the request was pending are what Step2 receives.
					if(MyApplication.success(response))
					{
						Bundle bundle = new Bundle();
						bundle.putString("userName", txt_user.getText().toString());
						bundle.putString("phone", txt_phone.getText().toString());
						Intent intent = new Intent(ForgetPwd_Step1.this,ForgetPwd_Step2.class);
						intent.putExtras(bundle);
						startActivity(intent);	
					}
					else
					{
						// The second argument is the message used when the response is not
						// accepted.
						MyApplication.showMsgInfo(response,"忘记密码提交失败！");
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
					
					MyApplication.showMsgInfo("忘记密码提交失败！");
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
		// On gaining focus, the clear button appears only if the field already has text. On losing
		// focus, it is hidden whatever the text is.
		if(((TextView)v).hasFocus())
        {
        	if(!((TextView)v).getText().toString().equals(""))
        	{
        		switch(v.getId())
            	{
            		case R.id.txt_user:
            			btn_clear_user.setVisibility(View.VISIBLE);
               			break;
            		case R.id.txt_phone:
            			btn_clear_phone.setVisibility(View.VISIBLE);        			
            			break;
            	}      
        	}
        }
		else
		{
			switch(v.getId())
        	{
        		case R.id.txt_user:
        			btn_clear_user.setVisibility(View.GONE);
           			break;
        		case R.id.txt_phone:
        			btn_clear_phone.setVisibility(View.GONE);      			
        			break;
        	}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{		
        switch(v.getId())
        {        	
        	case R.id.txt_phone:
        		// Only the Done action on the phone field submits. Returning false lets the
        		// default editor handling still run.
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
			// The button is hidden when the field is empty and shown otherwise. The visibility
			// check skips a redundant setVisibility call on each keystroke.
			if(txt_user.getText().toString().equals(""))
				btn_clear_user.setVisibility(View.GONE);
			else if(btn_clear_user.getVisibility() != View.VISIBLE)
				btn_clear_user.setVisibility(View.VISIBLE);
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
			if(txt_phone.getText().toString().equals(""))
				btn_clear_phone.setVisibility(View.GONE);
			else if(btn_clear_phone.getVisibility() != View.VISIBLE)
				btn_clear_phone.setVisibility(View.VISIBLE);
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        // Back finishes the screen and returns true so the key is treated as handled.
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
}
