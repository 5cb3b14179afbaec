/*
 * Shows the account-binding menu and sends each tap to the screen the user's current state allows.
 * onCreateView inflates the layout, and onActivityCreated then finds the title bar and three rows
 * through the host activity and makes this fragment their click listener. onClick reads flags from
 * the user object held by MyApplication and either opens the target screen or redirects to a
 * prerequisite step with a toast.
 */
package com.obvilor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.activity.AuthenTication;
import com.obvilor.activity.BankCard;
import com.obvilor.activity.BindedPhone;
import com.obvilor.activity.BindingPhone;
import com.obvilor.activity.MainActivity;
import com.obvilor.activity.Modify_PWD;
import com.obvilor.activity.ReChargeNewLL;
import com.obvilor.util.MyApplication;

import me.dawson.kisstools.utils.MsgToastUtil;

/**
 * 银行绑定描述卡
 */
public class Fragment_BankCard extends Fragment implements OnClickListener{

	private TextView title;
	private ImageButton btn_bar_left;

	private LinearLayout layout_smrz;//实名认证
	private LinearLayout layout_bdsj;
	private LinearLayout layout_yhk;
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout gets no parent layout parameters from the
		// container.
		return inflater.inflate(R.layout.new_view_bankcard, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity, so this must wait until the fragment's view is
		// attached; initView must run before loadData, which uses title and btn_bar_left.
		initView();
		loadData();
	}
	
	/**
	 * UI初始化
	 */
	@SuppressLint("InlinedApi")
	private void initView(){
		title = (TextView) getActivity().findViewById(R.id.title);
		btn_bar_left = (ImageButton) getActivity().findViewById(R.id.btn_bar_left);
		
		layout_smrz = (LinearLayout) getActivity().findViewById(R.id.layout_smrz);
		layout_bdsj = (LinearLayout) getActivity().findViewById(R.id.layout_bdsj);
		layout_yhk = (LinearLayout) getActivity().findViewById(R.id.layout_yhk);
		
		btn_bar_left.setOnClickListener(this);
		layout_smrz.setOnClickListener(this);
		layout_bdsj.setOnClickListener(this);
		layout_yhk.setOnClickListener(this);
	}
	
	/**
	 * 加载页面数据
	 */
	private void loadData(){
		title.setText("帐号绑定");
		btn_bar_left.setImageResource(R.drawable.icon_menu);
	}
	
	@Override
	public void onClick(View arg0) {
		Intent intent;
	
		switch (arg0.getId()) {
		case R.id.layout_smrz://实名认证
			// Any value of getFirstAplan other than "0" redirects to ReChargeNewLL with showType 0
			// and a real-name prompt, before authentication is even checked.
			if(!MyApplication.getInstance().getUser_2().getFirstAplan().equals("0")){
				intent = new Intent(getActivity(), ReChargeNewLL.class);
				Bundle bundle = new Bundle();
				bundle.putInt("showType", 0);
				intent.putExtras(bundle);
				startActivity(intent);
     			MsgToastUtil.MsgBox(getActivity(), "你还没有通过实名认证，请先进行实名认证！");
			}else{
				intent = new Intent(getActivity(),AuthenTication.class);
				Bundle bundle = new Bundle();
				// showType tells AuthenTication which mode to open: 0 when the user is not yet
				// authenticated, 1 when already authenticated.
				if (!MyApplication.getInstance().getUser_2().isAuthenTication()) {
					bundle.putInt("showType", 0);
				} else {
					bundle.putInt("showType", 1);
				}
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.layout_bdsj://绑定手机
			// A trade password must be set before either phone screen opens; Modify_PWD receives
			// type 2 for this case.
			if(!MyApplication.getInstance().getUser_2().isChangedbusinessPwd()){
				intent = new Intent(getActivity(),Modify_PWD.class);
				Bundle bd = new Bundle();
				bd.putInt("type", 2);
				intent.putExtras(bd);
				startActivity(intent);
     			MsgToastUtil.MsgBox(getActivity(), "你还没有设置交易密码，请先设置交易密码！");
			}else{
				// Users with a verified phone see the bound-phone screen, and the others go to the
				// binding flow.
				if (MyApplication.getInstance().getUser_2().isPhoneTication()) {
					intent = new Intent(getActivity(),BindedPhone.class);
					getActivity().startActivity(intent);
				} else {
					intent = new Intent(getActivity(),BindingPhone.class);
					getActivity().startActivity(intent);
				}
			}
			break;
		case R.id.layout_yhk://银行卡
			// Prerequisites are checked in a fixed order: authentication, then trade password,
			// then phone binding, and only the first missing one is shown. For example, an
			// authenticated user with a password but no verified phone lands on BindingPhone with
			// the phone prompt.
			if(!MyApplication.getInstance().getUser_2().isAuthenTication()){
				if(!MyApplication.getInstance().getUser_2().getFirstAplan().equals("0")){
					intent = new Intent(getActivity(), ReChargeNewLL.class);
					Bundle bundle = new Bundle();
					bundle.putInt("showType", 0);
					intent.putExtras(bundle);
					startActivity(intent);
	     			MsgToastUtil.MsgBox(getActivity(), "你还没有通过实名认证，请先进行实名认证！");
				}else{
					intent = new Intent(getActivity(),AuthenTication.class);
					Bundle bundle = new Bundle();
					bundle.putInt("showType", 0);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
	     			MsgToastUtil.MsgBox(getActivity(), "你还没有通过实名认证，请先进行实名认证！");
				}
			}else if(!MyApplication.getInstance().getUser_2().isChangedbusinessPwd()){
				intent = new Intent(getActivity(),Modify_PWD.class);
				Bundle bd = new Bundle();
				bd.putInt("type", 2);
				intent.putExtras(bd);
				getActivity().startActivity(intent);
     			MsgToastUtil.MsgBox(getActivity(), "你还没有设置交易密码，请先设置交易密码！");
			}else if(!MyApplication.getInstance().getUser_2().isPhoneTication()){
				intent = new Intent(getActivity(),BindingPhone.class);
				getActivity().startActivity(intent);
     			MsgToastUtil.MsgBox(getActivity(), "你还没有绑定手机号码，请先绑定手机！");
			}else{
				intent = new Intent(getActivity(), BankCard.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.btn_bar_left:
			((MainActivity)getActivity()).showContent();
			break;
		}
	}

}
