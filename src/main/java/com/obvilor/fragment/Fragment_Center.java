/*
 * Drives the home screen's three-tab bar, whose views live in the hosting activity's layout rather
 * than in this fragment's own view. The 投资 and 我的账户 tabs swap a fragment into center_frame, while
 * 更多 only shows layout_info. showTab updates the title, icons and label colours. It also sets
 * MainActivity.instance.isShowFirst_tabCF, which onClick reads to skip reselecting the current
 * tab. onActivityCreated must have run before any tab method, because it is what looks up the
 * views they use.
 */
package com.obvilor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.activity.AboutMe;
import com.obvilor.activity.Counter;
import com.obvilor.activity.FeedBack;
import com.obvilor.activity.Login;
import com.obvilor.activity.MainActivity;
import com.obvilor.util.MyApplication;

/**
 * 首页：底部三个标签（投资、我的账户、更多），投资和账户的页面放进 center_frame
 */
public class Fragment_Center extends Fragment implements View.OnClickListener {

	/**
	 * These are views in the activity's layout, found in onActivityCreated; they are null before
	 * that.
	 */
	private TextView title;
	private ImageButton btn_bar_left;
	private View layout_info;
	private ImageView img_tz, img_cf, img_gd;
	private TextView lbl_tz, lbl_cf, lbl_gd;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout params on the XML root are not applied.
		return inflater.inflate(R.layout.view_cf_center, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity, so these ids must be in the activity's hierarchy by the
		// time onActivityCreated runs.
		title = (TextView) getActivity().findViewById(R.id.title);
		btn_bar_left = (ImageButton) getActivity().findViewById(R.id.btn_bar_left);
		layout_info = getActivity().findViewById(R.id.layout_info);
		img_tz = (ImageView) getActivity().findViewById(R.id.img_tz);
		img_cf = (ImageView) getActivity().findViewById(R.id.img_cf);
		img_gd = (ImageView) getActivity().findViewById(R.id.img_gd);
		lbl_tz = (TextView) getActivity().findViewById(R.id.lbl_tz);
		lbl_cf = (TextView) getActivity().findViewById(R.id.lbl_cf);
		lbl_gd = (TextView) getActivity().findViewById(R.id.lbl_gd);

		// All seven sources share the one onClick, which tells them apart by view id.
		btn_bar_left.setOnClickListener(this);
		getActivity().findViewById(R.id.layout_tabbar_tz).setOnClickListener(this);
		getActivity().findViewById(R.id.layout_tabbar_cf).setOnClickListener(this);
		getActivity().findViewById(R.id.layout_tabbar_gd).setOnClickListener(this);
		getActivity().findViewById(R.id.layout_counter).setOnClickListener(this);
		getActivity().findViewById(R.id.layout_freeback).setOnClickListener(this);
		getActivity().findViewById(R.id.layout_aboutme).setOnClickListener(this);

		// The 投资 tab is the starting tab.
		setTab1Select();
	}

	/**
	 * 显示投资标签
	 */
	public void setTab1Select() {
		// Index 0 also clears isShowFirst_tabCF, so a later tap on the account tab passes its
		// check.
		showTab(0);
		// MainActivity 从 center_frame 里找 Fragment_CF，所以用 activity 的 FragmentManager
		getFragmentManager().beginTransaction()
				.replace(R.id.center_frame, new Fragment_TZ())
				.commitAllowingStateLoss();
	}

	/**
	 * 退出登录后离开需要登录的账户标签
	 */
	public void setLoginOut() {
		// Returning to tab 0 clears the account flag, so the next tap on that tab checks the login
		// again.
		setTab1Select();
	}

	/**
	 * Only the bar, the title and layout_info change here; replacing center_frame is left to the
	 * callers. For example, index 2 gives the title 更多, shows layout_info and highlights only the
	 * more icon and label.
	 */
	private void showTab(int index) {
		// True only while the account tab is current; onClick and MainActivity read this shared
		// flag.
		MainActivity.instance.isShowFirst_tabCF = index == 1;
		title.setText(index == 0 ? "投资" : (index == 1 ? "我的账户" : "更多"));
		layout_info.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
		img_tz.setImageResource(index == 0 ? R.drawable.home_on_x2 : R.drawable.home_no_x2);
		img_cf.setImageResource(index == 1 ? R.drawable.user_on_x2 : R.drawable.user_no_x2);
		img_gd.setImageResource(index == 2 ? R.drawable.more_on_x2 : R.drawable.more_no_x2);
		lbl_tz.setTextColor(getResources().getColor(index == 0 ? R.color.tab_pressed : R.color.grey));
		lbl_cf.setTextColor(getResources().getColor(index == 1 ? R.color.tab_pressed : R.color.grey));
		lbl_gd.setTextColor(getResources().getColor(index == 2 ? R.color.tab_pressed : R.color.grey));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			((MainActivity) getActivity()).showContent();
			break;
		case R.id.layout_tabbar_tz:
			// A false flag with layout_info hidden means 投资 is already showing, so the tap does
			// not rebuild Fragment_TZ.
			if (!MainActivity.instance.isShowFirst_tabCF && layout_info.getVisibility() == View.GONE) {
				break;
			}
			setTab1Select();
			break;
		case R.id.layout_tabbar_cf:
			// Without a login the tab stays as it is and the login screen opens.
			if (!MyApplication.getInstance().getUser_2().isLogin()) {
				startActivity(new Intent(getActivity(), Login.class));
				break;
			}
			// The account tab is already showing, so Fragment_CF is not rebuilt.
			if (MainActivity.instance.isShowFirst_tabCF) {
				break;
			}
			showTab(1);
			getFragmentManager().beginTransaction()
					.replace(R.id.center_frame, new Fragment_CF())
					.commitAllowingStateLoss();
			break;
		case R.id.layout_tabbar_gd:
			// center_frame keeps its current fragment; only the bar changes and layout_info is
			// shown.
			showTab(2);
			break;
		case R.id.layout_counter:
			startActivity(new Intent(getActivity(), Counter.class));
			break;
		case R.id.layout_freeback:
			startActivity(new Intent(getActivity(), FeedBack.class));
			break;
		case R.id.layout_aboutme:
			startActivity(new Intent(getActivity(), AboutMe.class));
			break;
		}
	}
}
