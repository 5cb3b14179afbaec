/*
 * Shows the signed-in user's bound bank card, or an empty-state label when none is bound, using
 * the shared user object held by MyApplication. loadData fills the screen once in onCreate, after
 * initView has found the views. The add button opens BankCard_Add for a result with request code
 * 1. When that screen returns result code 1, onActivityResult redraws the card panel from the
 * returned extras rather than from the user object. Card icons and panel backgrounds are looked up
 * by drawable name, built from the numeric bank type.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;

import me.dawson.kisstools.utils.FileUtil;

public class BankCard extends Activity implements OnClickListener{

	private TextView title,lbl_name,lbl_idcard,lbl_bankname,lbl_bankcode,lbl_nolist;
	private ImageButton btn_bar_left,btn_bar_right;
	private RelativeLayout layout_bank;
	private ImageView img_pic;
	private Button btn_theserver;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bankcard);

        initView();
		
		loadData();
    }
    
    private void initView() {
    	btn_bar_left=(ImageButton)findViewById(R.id.btn_bar_left);
		btn_bar_right=(ImageButton)findViewById(R.id.btn_bar_right);
		title=(TextView)findViewById(R.id.title);
		lbl_name=(TextView)findViewById(R.id.lbl_name);
		lbl_idcard=(TextView)findViewById(R.id.lbl_idcard);
		lbl_bankname=(TextView)findViewById(R.id.lbl_bankname);
		lbl_bankcode=(TextView)findViewById(R.id.lbl_bankcode);
		lbl_nolist=(TextView)findViewById(R.id.lbl_nolist);
		layout_bank=(RelativeLayout)findViewById(R.id.layout_bank);
		img_pic=(ImageView)findViewById(R.id.img_pic);
		btn_theserver=(Button)findViewById(R.id.btn_theserver);

		btn_bar_left.setOnClickListener(this);
		btn_bar_right.setOnClickListener(this);
		btn_theserver.setOnClickListener(this);
    }
    
    /**
     * An empty card code is the only test for "no card bound". Any other value shows the card
     * panel and hides both the add button and the empty label, so a user with a card cannot start
     * a second binding here.
     */
    private void loadData(){
		btn_bar_left.setImageResource(R.drawable.icon_back);
		btn_bar_right.setImageResource(R.drawable.icon_add);
		title.setText("绑定银行卡");

		// The labels show the user object's masked name and ID number, not the raw values.
		lbl_name.setText(MyApplication.getInstance().getUser_2().getHideName());
		lbl_idcard.setText(MyApplication.getInstance().getUser_2().getHideIdCardNo());
		if (!MyApplication.getInstance().getUser_2().getCardCode().equals("")) {
			layout_bank.setVisibility(View.VISIBLE);
			btn_bar_right.setVisibility(View.GONE);
			lbl_nolist.setVisibility(View.GONE);
			lbl_bankname.setText(MyApplication.getInstance().getUser_2().getBankName());
			lbl_bankcode.setText(MyApplication.getInstance().getUser_2().getHideBankCode());
			// Drawables are resolved by name at run time. For type 3 this looks up
			// "icon_bank_3_128" and "bg_corner_bank_3". A null id means no such drawable exists,
			// and the layout's default image or background stays in place.
			Integer imgId=FileUtil.getResId("icon_bank_"+MyApplication.getInstance().getUser_2().getType()+"_128","drawable");
			Integer bgId=FileUtil.getResId("bg_corner_bank_"+MyApplication.getInstance().getUser_2().getType(),"drawable");
			if (imgId!=null) {
				img_pic.setImageResource(imgId);
			}
			if (bgId!=null) {
				layout_bank.setBackgroundResource(bgId);
			}
		}else {
			layout_bank.setVisibility(View.GONE);
			lbl_nolist.setVisibility(View.VISIBLE);
		}
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:{
			finish();
			break;
		}
		case R.id.btn_bar_right:{
			Intent intent = new Intent(this, BankCard_Add.class);
			// Request code 1 must match the case in onActivityResult, or the new card is never
			// drawn.
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.btn_theserver:{
        	// Opens the shared OK/Cancel dialog screen with a fixed string and a value type of 0;
        	// no result is awaited.
        	Bundle bundle = new Bundle();  
            /* 往Bundle中存放数据 */  
            bundle.putString("valueString", "0123-45678");  
            bundle.putInt("valueType", 0);  
            /* 新建一个Intent对象 */  
            Intent intent = new Intent(this, Dialog_OkCancel.class);
            /* 把Bundle存放到intent中 */  
            intent.putExtras(bundle); 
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
			// Result code 1 is the custom success code that BankCard_Add sets after a successful
			// bind. Cancel returns RESULT_CANCELED and leaves the screen unchanged.
			if (resultCode==1) {
				Bundle bundle=data.getExtras(); 
				if(bundle != null){
					String bankname=bundle.getString("bankName");
					String bankcode=bundle.getString("bankCode");
					int bankType=bundle.getInt("bankType");
					lbl_bankname.setText(bankname);
					lbl_bankcode.setText(bankcode);
					// Uses the same name-based lookup as loadData, but with the type returned by
					// BankCard_Add. It also shows the bank code exactly as returned, which is the
					// full number typed there rather than the masked form.
					Integer imgId=FileUtil.getResId("icon_bank_"+bankType+"_128","drawable");
					Integer bgId=FileUtil.getResId("bg_corner_bank_"+bankType,"drawable");
					if (imgId!=null) {
						img_pic.setImageResource(imgId);
					}
					if (bgId!=null) {
						layout_bank.setBackgroundResource(bgId);
					}
					// Mirrors the bound-card branch of loadData, so the screen matches what a
					// reload would show.
					layout_bank.setVisibility(View.VISIBLE);
					btn_bar_right.setVisibility(View.GONE);
					lbl_nolist.setVisibility(View.GONE);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key just finishes; unlike BankCard_Add, no result is set for the
        // caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    
    @Override
	public void onResume() {
		super.onResume();
		// Each resume/pause pair is reported to the TCAgent analytics library for page tracking.
		TCAgent.onResume(this);
	}
 
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

}
