/*
 * Checks a drawn gesture pattern against the pattern stored by the application object and reports
 * success to the caller with result code 1. The pattern view's listener callbacks drive the flow.
 * A correct pattern finishes the screen, first opening the pattern-creation screen when showType
 * is 1. Wrong patterns are counted, and the fifth one starts a 30-second lockout that disables
 * drawing. The buttons go through an OK/Cancel dialog and then the login screen via
 * startActivityForResult, and onActivityResult uses request codes 1 to 3 to decide what follows.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.lockpattern.LockPatternView;
import com.obvilor.lockpattern.LockPatternView.Cell;
import com.obvilor.lockpattern.LockPatternView.DisplayMode;
import com.obvilor.lockpattern.LockPatternView.OnPatternListener;
import com.obvilor.util.MyApplication;

import java.util.List;

import me.dawson.kisstools.utils.MsgToastUtil;

public class GesturePwd_Unlock extends Activity implements OnClickListener,OnPatternListener{
	private TextView lbl_user,lbl_tips,title;
	private LockPatternView lockview;
	private Button btn_managepwd,btn_forgetpwd;
	private CountDownTimer mCountdownTimer = null;
	private RelativeLayout titlebar;
	private Animation mShakeAnim;
    private ImageButton btn_bar_left;
    /**
     * mFailedCount counts wrong patterns of at least four cells. showType is read from the intent
     * extras; values 1 and 2 show the title bar and let the back key close the screen.
     */
    private int mFailedCount = 0,showType=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_gesturepwd_unlock);
		initView();
		loadData();
	}
	
	private void initView() {
		lbl_user = (TextView) findViewById(R.id.lbl_user);
		lbl_tips = (TextView) findViewById(R.id.lbl_tips);
		title = (TextView) findViewById(R.id.title);
		lockview = (LockPatternView) findViewById(R.id.lockview);
		btn_forgetpwd = (Button) findViewById(R.id.btn_forgetpwd);
		btn_managepwd = (Button) findViewById(R.id.btn_managepwd);
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
	
		btn_forgetpwd.setOnClickListener(this);
		btn_managepwd.setOnClickListener(this);
		btn_bar_left.setOnClickListener(this);
		lockview.setOnPatternListener(this);
		lockview.setTactileFeedbackEnabled(true);
	}
	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		// Marks the unlock screen as showing in shared application state; a correct pattern, or a
		// successful login when showType is 1, clears the flag again.
		MyApplication.getInstance().setShowUnlockActivity(true);
		if (MyApplication.getInstance().getUser_2().isLogin()) {
	        lbl_user.setText("Hi,"+MyApplication.getInstance().getUser_2().getCuser());
		}else{
			lbl_user.setVisibility(View.GONE);
		}
		// Without extras, showType stays 0 and the title bar keeps whatever visibility the layout
		// gives it.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			showType = bundle.getInt("showType");
			if(showType == 1 || showType == 2){
				titlebar.setVisibility(View.VISIBLE);
				title.setText("核对原密码");
			}else{
				titlebar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The request codes chosen here are read back in onActivityResult: 3 means log out and use
		// another account, 2 means log in with the account.
		switch (v.getId()) {
		case R.id.btn_forgetpwd:
			Intent intent = new Intent(this,Dialog_OkCancel.class);
			Bundle bundle = new Bundle();
			bundle.putString("valueString","确定要退出当前帐户, 并使用其它帐户登录吗？");
			bundle.putInt("valueType", 3);
			intent.putExtras(bundle);
			this.startActivityForResult(intent,3);
			break;
		case R.id.btn_managepwd:
			intent = new Intent(this,Dialog_OkCancel.class);
			bundle = new Bundle();
			bundle.putString("valueString","确定要使用帐户登录吗？");
			bundle.putInt("valueType", 3);
			intent.putExtras(bundle);
			this.startActivityForResult(intent,2);
			break;
		case R.id.btn_bar_left:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the dialog or the login screen counts as confirmation; any other
		// result leaves this screen open and unchanged.
		if(resultCode == 1){
			switch (requestCode) {
			// Request 1 is the login screen, opened after either dialog or after five failures,
			// and a successful login is handled like a correct pattern.
			case 1:
				if(showType == 1){
					MyApplication.getInstance().setShowUnlockActivity(false);
					Intent intent = new Intent(GesturePwd_Unlock.this, GesturePwd_Create.class);
					GesturePwd_Unlock.this.startActivity(intent);
				}
				setResult(1);
				finish();
				break;
			case 2:
				Intent intent = new Intent(GesturePwd_Unlock.this,Login.class);
				GesturePwd_Unlock.this.startActivityForResult(intent,1);
				break;
			case 3:
				// Clears both user stores and notifies the main activity through its handler
				// before the login screen opens.
				MyApplication.getInstance().getUser_2().clear(this);
				MyApplication.getInstance().getUserCenter().clear(this);
				Message msgMessage=new Message();  
				msgMessage.what=4370;  
				MainActivity.instance.handler.sendMessage(msgMessage);
				intent = new Intent(GesturePwd_Unlock.this,Login.class);
				GesturePwd_Unlock.this.startActivityForResult(intent,1);
				break;
			}
		}
	}
	
	@Override
	public void onPatternStart() {
		// Cancels a pending delayed clear so that the clear left over from the last wrong attempt
		// cannot wipe a pattern now being drawn.
		lockview.removeCallbacks(mClearPatternRunnable);
	}

	@Override
	public void onPatternCleared() {
		lockview.removeCallbacks(mClearPatternRunnable);
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
		 
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		if(pattern != null){
			if(MyApplication.getInstance().getLockPatternUtils().checkPattern(pattern)){
				lockview.setDisplayMode(DisplayMode.Correct);
				if(showType == 1){
					Intent intent = new Intent(GesturePwd_Unlock.this, GesturePwd_Create.class);
					GesturePwd_Unlock.this.startActivity(intent);
				}
				MyApplication.getInstance().setShowUnlockActivity(false);
				setResult(1);
				finish();
				return;
			}else{
				lockview.setDisplayMode(DisplayMode.Wrong);
				// Patterns shorter than four cells only show a toast and are not counted; for
				// example, a third counted failure gives retry 2 and the tip shows 2.
				if (pattern.size() >= 4) {
					mFailedCount++;
					int retry = 5-mFailedCount;
	                // retry falls below zero only if more failures arrive before the lockout
	                // resets the count, and then the tip is left as it was.
	                if (retry >= 0){
	                	if(retry == 0){
	                		// On the fifth failure retry is 0, so the login screen opens and the
	                		// tip also shows zero remaining tries.
	                		MsgToastUtil.MsgBox(GesturePwd_Unlock.this, "您已5次输错密码，请验证登录!");
	                		Intent intent = new Intent(GesturePwd_Unlock.this,Login.class);
	        				GesturePwd_Unlock.this.startActivityForResult(intent,1);
	                	}
	                	lbl_tips.setText("密码错误，还可以再输入" + retry+"次");
	                	lbl_tips.setTextColor(Color.RED);
	                	lbl_tips.startAnimation(mShakeAnim);
	                }
				} else {
					MsgToastUtil.MsgBox(GesturePwd_Unlock.this, "至少连接4个点，请重试!");
				}
				// From the fifth failure on, the lockout is scheduled after 2 seconds in place of
				// the normal clear.
				if(mFailedCount >=5){
					mHandler.postDelayed(attemptLockout, 2000);
				}else{
					lockview.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so the runnables posted to it run there.
	 */
	private Handler mHandler = new Handler();
	
	private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
        	lockview.clearPattern();
        }
    };
	private Runnable attemptLockout = new Runnable() {//锁定30秒后重新允许绘制
        public void run() {
        	lockview.clearPattern();
        	lockview.setEnabled(false);
	        // The timer runs 30001 ms and ticks each second. onTick takes whole seconds left minus
	        // one, so the first tick, near 30000 ms, shows about 29. Once that value reaches 0,
	        // the tip goes back to the drawing prompt.
	        mCountdownTimer = new CountDownTimer(30*1000+1,1000) {
	        	int time = 30+1;
	            public void onTick(long millisUntilFinished) {
	            	time = (int) (millisUntilFinished / 1000) - 1;
	            	if(time > 0)
	            		lbl_tips.setText(time + " 秒后重试");
	            	else{
	            		lbl_tips.setText("请绘制手势密码");
	            		lbl_tips.setTextColor(Color.BLACK);
	            	}
	            }

	            public void onFinish() {
	            	lockview.setEnabled(true);
	            	// Drawing is re-enabled and failures are reset only when the timer finishes,
	            	// not on the last tick.
	            	mFailedCount = 0;
	            }
	        }.start();
        }
    };
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is always consumed. It closes the screen only for showType 1 or 2;
    	// otherwise pressing it does nothing.
    	boolean flag = true;
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			if(showType == 1 || showType == 2){
				setResult(RESULT_CANCELED);
				finish();
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// TCAgent page tracking, paired with the call in onPause.
		TCAgent.onResume(this);
	}
    
    @Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops a pending lockout and the lockout ticks from touching views after destruction.
    	mHandler.removeCallbacks(attemptLockout);
    	if(mCountdownTimer != null)
    		mCountdownTimer.cancel();
    }
}
