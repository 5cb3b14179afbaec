/*
 * One screen serves three password flows, chosen by the intent extra "type": 1 changes the login
 * password, 2 sets the transaction password for the first time, and 3 changes the transaction
 * password. loadData reads the type and adjusts the title and the old-password hint. doOk
 * validates the three fields and posts them to "xgmm" for type 1 and to "zfset" otherwise, then
 * finishes on success. A type 2 success also marks the application-wide user as having set a
 * transaction password. Each field's clear button follows its text through a TextWatcher and its
 * focus through onFocusChange.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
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

import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class Modify_PWD extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener{
	
	private Button btn_ok;
	private ImageButton btn_bar_left,btn_clear_oldpwd,btn_clear_repwd,btn_clear_pwd;
    private TextView title;
    private EditText txt_oldpwd,txt_repwd,txt_pwd;	
    private ProgressDialog proDialog=null;
    /**
     * If the extras are absent, the value stays 0, and so does Bundle.getInt when the key is
     * missing. Then the title and hint keep their layout values, and doOk posts to "zfset", since
     * only 1 selects "xgmm".
     */
    private int type; //1：修改原始登录密码  2：初次设置交易密码 3：修改交易密码
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_modify_pwd);
		initView();
		loadData();
	}
	
	private void initView(){
		btn_bar_left=(ImageButton)findViewById(R.id.btn_bar_left);
		title=(TextView)findViewById(R.id.title);
		txt_oldpwd=(EditText)findViewById(R.id.txt_oldpwd);
		txt_pwd=(EditText)findViewById(R.id.txt_pwd);
		txt_repwd=(EditText)findViewById(R.id.txt_repwd);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_clear_oldpwd=(ImageButton)findViewById(R.id.btn_clear_oldpwd);
		btn_clear_pwd=(ImageButton)findViewById(R.id.btn_clear_pwd);
		btn_clear_repwd=(ImageButton)findViewById(R.id.btn_clear_repwd);
		
		btn_bar_left.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_clear_oldpwd.setOnClickListener(this);
		btn_clear_pwd.setOnClickListener(this);
		btn_clear_repwd.setOnClickListener(this);
		txt_oldpwd.addTextChangedListener(textWatcher1);
		txt_oldpwd.setOnFocusChangeListener(this);
		txt_pwd.addTextChangedListener(textWatcher2);
		txt_pwd.setOnFocusChangeListener(this);
		txt_repwd.addTextChangedListener(textWatcher3);
		txt_repwd.setOnFocusChangeListener(this);
		txt_repwd.setOnEditorActionListener(this);
		
	}
	
	/**
	 * Types outside 1 to 3 match no case and leave the title and hint from the layout.
	 */
	private void loadData(){
			btn_bar_left.setImageResource(R.drawable.icon_back);
			Bundle bundle=this.getIntent().getExtras();
			if(bundle!=null){
				type =bundle.getInt("type");
				switch(type){
				case 1:
					title.setText("修改登录密码");
					txt_oldpwd.setHint("原密码");
					break;
				case 2:
					title.setText("设置交易密码");
					txt_oldpwd.setHint("初次登录密码");
					break;
				case 3:
					title.setText("修改交易密码");
					txt_oldpwd.setHint("原密码");
					break;
				}
			}
	        
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_bar_left:
			// Finishes without setting a result code.
			finish();
			break;
		case R.id.btn_ok:
			doOk();
			break;
		case R.id.btn_clear_oldpwd:
			txt_oldpwd.setText("");
			break;
		case R.id.btn_clear_pwd:
			txt_pwd.setText(""); 
			break;
		case R.id.btn_clear_repwd:
			txt_repwd.setText(""); 
			break;
		}
	}
	
	/**
	 * The checks run in order: network, old password empty, new password empty, new password
	 * shorter than 6, confirmation mismatch. For example, "abc12" (length 5) stops at the length
	 * check, and "abc123" confirmed as "abc124" stops at the mismatch. Only the new password's
	 * length is checked.
	 */
	private void doOk(){
		if(!NetworkHelper.checkNetWorkStatus()){
	 		  MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
	 		  return;
	 	}else if(txt_oldpwd.getText().toString().equals("")){
			// The prompt depends on the type: type 2 asks for the initial login password rather
			// than the old password.
			if(type==2){
				MsgToastUtil.MsgBox(this, "请输入初次登录密码！");
			}else{
				MsgToastUtil.MsgBox(this, "请输入原密码！");
			}
			return;
		}else if(txt_pwd.getText().toString().equals("")){
			MsgToastUtil.MsgBox(this, "请输入新密码！");
			return;
		}else if(txt_pwd.getText().toString().length()<6){
			MsgToastUtil.MsgBox(this, "密码不能少于6位！");
			return;
		}else if(!txt_repwd.getText().toString().equals(txt_pwd.getText().toString())){
			MsgToastUtil.MsgBox(this, "确认密码输入不一置！");
			return;
		}
		if(proDialog==null)
			proDialog=MessageHelper.showProgress(this, null, "正在加载...", false, true,R.drawable.loading);   
		RequestParams params = new RequestParams();
		// The user id is read from the application-wide user, so this screen relies on a login
		// having filled it in.
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
		params.put("oldPass", txt_oldpwd.getText().toString());
		params.put("newPass", txt_pwd.getText().toString());
		// The confirmation is sent as well, although it was already checked locally against the
		// new password.
		params.put("confirmPass", txt_repwd.getText().toString());
		String url;
		// Only type 1 goes to "xgmm"; types 2, 3 and any other value go to "zfset".
		if(type==1){
			url="xgmm";
		}else{
			url="zfset";
		}
		MyHttpRestClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The dialog is dismissed and cleared first, so it closes whatever the payload
				// says.
				if(proDialog!=null){
					proDialog.dismiss();
					proDialog=null;
				}
	        	if(MyApplication.success(response)){
	        		if(type==2)
	        			MyApplication.getInstance().getUser_2().setChangedbusinessPwd(true);
	        		MsgToastUtil.MsgBox(Modify_PWD.this, "密码修改成功！"); 
	        		finish();
	        	}else{
	        		// A failure reported by the server leaves the screen open so the user can
	        		// retry, and a default text is passed along with the response.
	        		MyApplication.showMsgInfo(response, "密码修改失败！");
	        	}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers,String errorResponse, Throwable throwable) {
		    	if(proDialog!=null){
		    		proDialog.dismiss();
		    		proDialog=null;
		    	}
		    	MyApplication.showMsgInfo("密码修改失败！");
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
	 * Shows the old-password clear button only while that field has text.
	 */
	private TextWatcher textWatcher1=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(txt_oldpwd.getText().toString().equals("")){
				btn_clear_oldpwd.setVisibility(View.GONE);
			}else{
				if(btn_clear_oldpwd.getVisibility()!=View.VISIBLE){
					btn_clear_oldpwd.setVisibility(View.VISIBLE);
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
	 * Same rule for the new-password field.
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
	/**
	 * Same rule for the confirmation field.
	 */
	private TextWatcher textWatcher3=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(txt_repwd.getText().toString().equals("")){
				btn_clear_repwd.setVisibility(View.GONE);
			}else{
				if(btn_clear_repwd.getVisibility()!=View.VISIBLE){
					btn_clear_repwd.setVisibility(View.VISIBLE);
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
		// On gaining focus, a clear button appears only if its field already has text; on losing
		// focus, it is hidden whatever the text.
		if(((TextView) v).hasFocus()){    //得到焦点
			if(!((TextView) v).getText().toString().equals("")){
				switch(v.getId()){  
				case R.id.txt_pwd:
					btn_clear_pwd.setVisibility(View.VISIBLE);   
					break;  
				case R.id.txt_repwd:  
					btn_clear_repwd.setVisibility(View.VISIBLE);   
					break;  
				case R.id.txt_oldpwd:  
					btn_clear_oldpwd.setVisibility(View.VISIBLE);   
					break;  
				}  
			}
		}else{    //失去焦点
			switch(v.getId()){  
			case R.id.txt_pwd:  
				btn_clear_pwd.setVisibility(View.GONE);
				break;  
			case R.id.txt_repwd:   
				btn_clear_repwd.setVisibility(View.GONE);   
				break;
			case R.id.txt_oldpwd:   
				btn_clear_oldpwd.setVisibility(View.GONE);   
				break;
			}  
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(v.getId()){
		case R.id.txt_repwd: 
			// Done on the confirmation field, the last of the three, submits the form.
			if(actionId==EditorInfo.IME_ACTION_DONE){
				doOk();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the default Done handling still runs.
		return false;
	}
	
	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 	   boolean result;
 	   switch (keyCode) {
 	      // The back key finishes with no explicit result, matching the toolbar back button; other
 	      // keys get the default handling.
 	      case KeyEvent.KEYCODE_BACK:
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
