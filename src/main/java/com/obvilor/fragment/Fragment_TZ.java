/*
 * Builds a two-page product screen with a banner, then fills it from three HTTP requests
 * (getadlist, getbd, getxs) started together in loadData. The replies arrive in any order, and
 * each callback fills only its own part of the screen. The getbd reply holds a JSON array that
 * drives a row of term buttons, the labels on page 0 and the per-term counts saved to
 * SharedPreferences. Every button shares one onClick, which works out the action from the button's
 * integer tag range. Tab taps and page swipes keep the indicator lines and the tab text colors in
 * step.
 */
package com.obvilor.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obvilor.R;
import com.obvilor.activity.ObjectDetail;
import com.obvilor.activity.TZ_Info;
import com.obvilor.adapter.PagerViewAdapter;
import com.obvilor.controller.SlideShowViewRemote;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.ArrayList;

import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

//投资列表
public class Fragment_TZ extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private LinearLayout layout_View1_Button1;
	private LinearLayout layout_View1_Button2;

	private LinearLayout layout_View2_Button1;
	private LinearLayout layout_View2_Button2;
	private LinearLayout layout_View3_Button1;
	private LinearLayout layout_View3_Button2;
	private LinearLayout cf_viewgroup;
	private ViewPager cf_viewpage_content;

	// Variables

	private JSONArray jsonArrayAdvers, jsonArrayDingQi;
	/**
	 * Pages handed to PagerViewAdapter; a page's position in this list is its pager index.
	 */
	private ArrayList<View> views = new ArrayList<>();
	/**
	 * Indicator strip, one line per page in page order; the red line marks the current page.
	 */
	private ArrayList<View> viewLines = new ArrayList<>();
	/**
	 * Tab buttons in page order, so onPageSelected can recolor the button at the same index as the
	 * page.
	 */
	private ArrayList<Button> listTabButtons = new ArrayList<>();
	/**
	 * Term buttons in creation order, so entry i carries tag 1000 + i and matches array item i;
	 * loadData clears it before the buttons are rebuilt.
	 */
	private ArrayList<Button> listButtons = new ArrayList<>();

	private SlideShowViewRemote cf_viewpage_banner;

	private RelativeLayout layout_View1_Exist;

	private RelativeLayout layout_View2_Exist;

	private RelativeLayout layout_View3_Exist;

	private TextView lbl_View1_lilv;

	private TextView lbl_View1_Right;

	private TextView lbl_View1_Number;

	private TextView lbl_View2_lilv;

	private TextView lbl_View2_Right;

	private TextView lbl_View2_Number;

	private TextView lbl_View3_lilv;

	private TextView lbl_View3_Right;

	private TextView lbl_View3_Number;

	private Button btn_tab2;

	private Button btn_tab3;

	private ProgressDialog proDialog = null;

	/**
	 * Number of term buttons, which is the bd array length plus one trailing "全部" button; zero
	 * until getbd succeeds.
	 */
	private int intBtnCount;

	/**
	 * strCurrBid holds the "bid" of the term picked last and is passed to ObjectDetail; it stays
	 * empty until selectDingQiInfo finds a match.
	 */
	private String strCurrBid, strHuoQiLilv, strHuoQiRenShu;

	private String strXinShouLilv, strXinShouRenShu;

	private Button buttonSubmit_View1;

	private Button buttonSubmit_View2;

	private Button buttonSubmit_View3;

	/**
	 * Screen width in pixels, read once in initView and used to size the indicator lines and the
	 * buttons built in code.
	 */
	private int width;
	private SharedPreferences settings;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root keeps no layout params from the container; the
		// fragment manager attaches it afterwards.
		return inflater.inflate(R.layout.new_view_tz, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opened before loadData because setupDingQiView writes the per-term counts into this
		// file.
		settings= getActivity().getSharedPreferences("touzhirenshu", Context.MODE_PRIVATE);
		// initView must run first, since loadData writes straight into the label fields that
		// initView looks up.
		initView();
		loadData();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		// These views live in this fragment's layout. They are found through the activity because
		// the fragment view is already attached to the window when onActivityCreated runs.
		cf_viewpage_banner = (SlideShowViewRemote) getActivity().findViewById(
				R.id.cf_viewpage_banner);
		cf_viewpage_content = (ViewPager) getActivity().findViewById(
				R.id.cf_viewpage_content);
		cf_viewgroup = (LinearLayout) getActivity().findViewById(
				R.id.cf_viewgroup);

		LayoutInflater mLayout = LayoutInflater.from(getActivity());
		View view1 = mLayout.inflate(R.layout.new_view_tz1, null);
		View view2 = mLayout.inflate(R.layout.new_view_tz2, null);
		View view3 = mLayout.inflate(R.layout.new_view_tz3, null);

		// The pager holds only view2 and view3, so page indices, indicator lines and tab buttons
		// all count two. view1 is inflated only to reach its child views. A recreated view starts
		// the three lists again from empty.
		views.clear();
		viewLines.clear();
		listTabButtons.clear();
		views.add(view2);
		views.add(view3);

		btn_tab2 = (Button) getActivity().findViewById(R.id.btn_tab2);
		btn_tab3 = (Button) getActivity().findViewById(R.id.btn_tab3);

		// onClick reads a tag below 1000 as a tab and subtracts 100 to get the page index, so 100
		// selects page 0 and 101 selects page 1.
		btn_tab2.setTag(100);
		btn_tab3.setTag(101);
		listTabButtons.add(btn_tab2);
		listTabButtons.add(btn_tab3);
		btn_tab2.setOnClickListener(this);
		btn_tab3.setOnClickListener(this);

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）

		final int intViewCount = views.size();
		for (int i = 0; i < intViewCount; i++) {
			View view = new View(getActivity());

			// Each line takes an equal share of the screen width, e.g. 1080 px / 2 pages = 540 px,
			// and the lines together span the whole strip.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width / intViewCount, DeviceUtil.dp2px(1));
			view.setLayoutParams(params);

			// Only the first line starts red, matching the pager's initial page 0.
			if (i == 0) {
				view.setBackgroundResource(R.color.red);
			} else {
				view.setBackgroundResource(R.color.gray_normal);
			}

			viewLines.add(view);
			cf_viewgroup.addView(view);

		}

		PagerViewAdapter pagerViewAdapter = new PagerViewAdapter(views);
		cf_viewpage_content.setAdapter(pagerViewAdapter);
		// Swipes reach onPageSelected, and so do tab taps, because setCurrentItem to a different
		// page fires the same callback.
		cf_viewpage_content.setOnPageChangeListener(this);

		// Tab1控件
		lbl_View1_lilv = (TextView) view1.findViewById(R.id.lbl_View1_lilv);
		lbl_View1_Right = (TextView) view1.findViewById(R.id.lbl_View1_Right);
		lbl_View1_Number = (TextView) view1
				.findViewById(R.id.lbl_View1_Number);
		layout_View1_Button1 = (LinearLayout) view1
				.findViewById(R.id.layout_View1_Button1);
		layout_View1_Button2 = (LinearLayout) view1
				.findViewById(R.id.layout_View1_Button2);
		layout_View1_Exist = (RelativeLayout) view1
				.findViewById(R.id.layout_View1_Exist);

		// The three submit buttons carry tags 10001 to 10003, which fall in onClick's last branch;
		// any tag of 10000 or more ends up there.
		buttonSubmit_View1 = new Button(getActivity());
		buttonSubmit_View1.setTextColor(Color.WHITE);
		buttonSubmit_View1.setText("开始赚钱");
		buttonSubmit_View1.setTextSize(18);
		buttonSubmit_View1.setPadding(2, 2, 2, 2);
		buttonSubmit_View1.setTag(10001);

		// Width minus 40 plus the 20 px side margins fills the screen exactly, e.g. 1080 - 40 =
		// 1040 px wide with 20 px on each side. The height goes through dp2px, but the margins
		// stay raw pixels.
		LinearLayout.LayoutParams Params1 = new LinearLayout.LayoutParams(
				width - 40, DeviceUtil.dp2px(40));
		Params1.topMargin = 20;
		Params1.leftMargin = 20;
		Params1.rightMargin = 20;
		buttonSubmit_View1.setLayoutParams(Params1);
		buttonSubmit_View1.setOnClickListener(this);
		buttonSubmit_View1.setBackgroundResource(R.drawable.button_radius3_red);
		layout_View1_Button2.addView(buttonSubmit_View1);

		// Tab2控件
		lbl_View2_lilv = (TextView) view2.findViewById(R.id.lbl_View2_lilv);
		lbl_View2_Right = (TextView) view2.findViewById(R.id.lbl_View2_Right);
		lbl_View2_Number = (TextView) view2
				.findViewById(R.id.lbl_View2_Number);
		layout_View2_Button1 = (LinearLayout) view2
				.findViewById(R.id.layout_View2_Button1);
		layout_View2_Button2 = (LinearLayout) view2
				.findViewById(R.id.layout_View2_Button2);
		layout_View2_Exist = (RelativeLayout) view2
				.findViewById(R.id.layout_View2_Exist);

		// Built the same way as the first submit button; tag 10002 opens ObjectDetail for the term
		// picked last.
		buttonSubmit_View2 = new Button(getActivity());
		buttonSubmit_View2.setTextColor(Color.WHITE);
		buttonSubmit_View2.setText("开始赚钱");
		buttonSubmit_View2.setTextSize(18);
		buttonSubmit_View2.setPadding(2, 2, 2, 2);
		buttonSubmit_View2.setTag(10002);

		LinearLayout.LayoutParams Params2 = new LinearLayout.LayoutParams(
				width - 40, DeviceUtil.dp2px(40));
		Params2.topMargin = 20;
		Params2.leftMargin = 20;
		Params2.rightMargin = 20;
		buttonSubmit_View2.setLayoutParams(Params2);
		buttonSubmit_View2.setOnClickListener(this);
		buttonSubmit_View2.setBackgroundResource(R.drawable.button_radius3_red);
		layout_View2_Button2.addView(buttonSubmit_View2);

		// Tab3控件
		lbl_View3_lilv = (TextView) view3.findViewById(R.id.lbl_View3_lilv);
		lbl_View3_Right = (TextView) view3.findViewById(R.id.lbl_View3_Right);
		lbl_View3_Number = (TextView) view3
				.findViewById(R.id.lbl_View3_Number);
		layout_View3_Button1 = (LinearLayout) view3
				.findViewById(R.id.layout_View3_Button1);
		layout_View3_Button2 = (LinearLayout) view3
				.findViewById(R.id.layout_View3_Button2);
		layout_View3_Exist = (RelativeLayout) view3
				.findViewById(R.id.layout_View3_Exist);

		// Tag 10003 opens TZ_Info with type "xsb".
		buttonSubmit_View3 = new Button(getActivity());
		buttonSubmit_View3.setTextColor(Color.WHITE);
		buttonSubmit_View3.setText("开始赚钱");
		buttonSubmit_View3.setTextSize(18);
		buttonSubmit_View3.setPadding(2, 2, 2, 2);
		buttonSubmit_View3.setTag(10003);

		LinearLayout.LayoutParams Params3 = new LinearLayout.LayoutParams(
				width - 40, DeviceUtil.dp2px(40));
		Params3.topMargin = 20;
		Params3.leftMargin = 20;
		Params3.rightMargin = 20;
		buttonSubmit_View3.setLayoutParams(Params3);
		buttonSubmit_View3.setOnClickListener(this);
		buttonSubmit_View3.setBackgroundResource(R.drawable.button_radius3_red);
		layout_View3_Button2.addView(buttonSubmit_View3);
	}

	private void loadData() {
		// Resets all state from a previous load, so that a stale bid, button count or button list
		// cannot reach onClick before the new replies arrive.
		strCurrBid = "";
		intBtnCount = 0;
		listButtons.clear();
		jsonArrayAdvers = null;
		jsonArrayDingQi = null;

		strHuoQiLilv = "";
		strHuoQiRenShu = "";
		strXinShouLilv = "";
		strXinShouRenShu = "";

		// Fills page 0 with placeholder values at once, so the screen has content before getbd
		// answers.
		InitDingQiView();
        // The three requests are asynchronous, and their callbacks run after loadData returns, in
        // whatever order the replies come back.
        getAdverInfo();
		getDingQiInfo();
		getXinShouInfo();
	}

	// 获取广告数据
	private void getAdverInfo() {
		// Without a network only a toast is shown and no request is sent, so the banner keeps
		// whatever it showed before.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(getActivity(), "当前手机没有连入网络！");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("adid", "2");
		params.put("width", "640");
		params.put("height", "260");

		MyHttpRestClient.get("getadlist", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Every handler dismisses and clears the shared dialog if one is set, so
						// whichever reply comes first closes it and the rest skip it.
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}

						// A reply whose success check fails gets a message built from its own
						// content, with the given text as the default.
						if (MyApplication.success(response)) {
							JSONObject jsonContent = JSONUtil.getJSONObject(response,
									"content");
							if (jsonContent != null) {
								jsonArrayAdvers = JSONUtil.getJSONArray(jsonContent,
										"data");

								// Three parallel arrays, with index i in each taken from ad item
								// i, because initData takes picture, type and link arrays side by
								// side.
								String[] strUrls = new String[jsonArrayAdvers.length()];
								String[] strTypes = new String[jsonArrayAdvers.length()];
								String[] strLinks = new String[jsonArrayAdvers.length()];
								for (int i = 0; i < jsonArrayAdvers.length(); i++) {
									JSONObject item = JSONUtil.getJSONObject(jsonArrayAdvers, i);
									
									strUrls[i] = JSONUtil.getString(item, "PicUrl");
									strLinks[i] = JSONUtil.getString(item, "LinkUrl");
									strTypes[i] = JSONUtil.getString(item, "LinkType");
								}
								
								// An empty "data" array leaves the banner untouched rather than
								// passing it empty arrays.
								if (strUrls.length > 0) {
									cf_viewpage_banner.initData(strUrls, strTypes, strLinks);
								}
							}
						} else {
							MyApplication.showMsgInfo(response, "获取广告数据失败！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable throwable) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}
						MyApplication.showMsgInfo("获取广告数据失败！");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (proDialog != null) {
							proDialog.dismiss();
							proDialog = null;
						}
						MyApplication.showMsgInfo(errorResponse);
					}
				});
	}

	private void getHuoQiInfo() {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(getActivity(), "当前手机没有连入网络！");
			return;
		}

		MyHttpRestClient.get("gethq", new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (MyApplication.success(response)) {
					JSONObject jsonContent = JSONUtil.getJSONObject(response,
							"content");
					if (jsonContent != null) {
						// The "%" is appended here so that setupHuoQiView can split the value at
						// "." and "%" for sizing.
						strHuoQiLilv = JSONUtil.getString(jsonContent, "nll") + "%";
						strHuoQiRenShu = JSONUtil.getString(jsonContent, "rs");

						// The callback can arrive after the fragment has left its activity, and
						// then getResources() in the setup method would throw, so the view update
						// is skipped.
						if (isAdded()) {
							setupHuoQiView();
						}
					}
				} else {
					MyApplication.showMsgInfo(response, "获取定期数据失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				MyApplication.showMsgInfo("获取定期数据失败！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				MyApplication.showMsgInfo(errorResponse);
			}
		});
	}

	private void setupHuoQiView() {
		lbl_View1_Number.setText("已有" + strHuoQiRenShu +"人投资");

		// The value must contain "." ahead of "%". For "8.50%", the spans cover [0,1) "8" in the
		// first size, [1,4) ".50" in the second and [4,5) "%" in the third.
		final int intIndex1 = strHuoQiLilv.indexOf(".");
		final int intIndex2 = strHuoQiLilv.indexOf("%");
		SpannableString span1 = new SpannableString(strHuoQiLilv);
		int intSize1 = getResources().getInteger(R.integer.lbl_lilv1_textsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize1)), 0, intIndex1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int intSize2 = getResources().getInteger(R.integer.lbl_lilv2_txtsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize2)), intIndex1,
				intIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int intSize3 = getResources().getInteger(R.integer.lbl_lilv100_txtsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize3)), intIndex2,
				strHuoQiLilv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lbl_View1_lilv.setText(span1);

		TextView textView = new TextView(getActivity());
		textView.setTextSize(14);
		textView.setPadding(2, 2, 2, 2);
		// Width minus 30 plus the 15 px side margins fills the screen width. The label is added
		// into layout_View1_Button1 on each call.
		int intBtnWidth = width - 30;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				intBtnWidth, DeviceUtil.dp2px(30));
		params.topMargin = 10;
		params.leftMargin = 15;
		params.rightMargin = 15;
		textView.setLayoutParams(params);
		textView.setTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER);
		textView.setText("亿元风险准备金" + "        " + "上市企业全资子公司");
		layout_View1_Button1.addView(textView);
	}

	//定期部分
	private void InitDingQiView(){
		layout_View2_Exist.setVisibility(View.GONE);
		lbl_View2_Number.setText("已有0人投资");
		// A fixed placeholder split the same way as the live value. For "12.00%", index1 is 2 and
		// index2 is 5, which gives the spans "12", ".00" and "%".
		String strLilv = "12.00%";
		final int intIndex1 = strLilv.indexOf(".");
		final int intIndex2 = strLilv.indexOf("%");
		SpannableString span1 = new SpannableString(strLilv);
		int intSize1 = getResources().getInteger(R.integer.lbl_lilv1_textsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize1)), 0, intIndex1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int intSize2 = getResources().getInteger(R.integer.lbl_lilv2_txtsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize2)), intIndex1,
				intIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int intSize3 = getResources().getInteger(R.integer.lbl_lilv100_txtsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize3)), intIndex2,
				strLilv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		lbl_View2_lilv.setText(span1);
	}

	private void getDingQiInfo() {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(getActivity(), "当前手机没有连入网络！");
			return;
		}

		MyHttpRestClient.get("getbd", new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (MyApplication.success(response)) {
					JSONObject jsonContent = JSONUtil.getJSONObject(response,
							"content");
					if (jsonContent != null) {
						jsonArrayDingQi = JSONUtil
								.getJSONArray(jsonContent, "bd");

						// The buttons are built first, and button 0 starts highlighted, so the
						// labels are then filled from array item 0 to match it.
						if (isAdded()) {
							setupDingQiView();
							selectDingQiInfo(0);
						}
					}
				} else {
					MyApplication.showMsgInfo(response, "获取定期数据失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				MyApplication.showMsgInfo("获取定期数据失败！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				MyApplication.showMsgInfo(errorResponse);
			}
		});
	}

	private void setupDingQiView() {
		// Saves each term's "rs" under "key_" plus its "qx", e.g. qx "6" and rs "35" become key_6
		// = "35". commit writes synchronously before the buttons are built, and a repeated qx
		// keeps the last value.
		if(settings!=null){
			SharedPreferences.Editor editor=settings.edit();
			for (int i = 0; i < jsonArrayDingQi.length(); i++) {
				JSONObject item = JSONUtil.getJSONObject(jsonArrayDingQi, i);
				editor.putString("key_"+JSONUtil.getString(item, "qx"), JSONUtil.getString(item, "rs"));
			}
			editor.commit();
		}
		
		// e.g. 3 entries give 4 buttons, tags 1000 to 1003, with tag 1003 as "全部".
		intBtnCount = jsonArrayDingQi.length() + 1; // 多加一个“全部”按钮

		// Width left after a 30 px allowance and 10 px per button, split evenly. For 1080 px and 4
		// buttons, (1080 - 30 - 40) / 4 = 252 px each, using integer division.
		int intBtnWidth = (width - 30 - intBtnCount * 10) / intBtnCount;

		for (int i = 0; i < intBtnCount; i++) {
			Button button = new Button(getActivity());
			button.setTextSize(12);
			button.setPadding(2, 2, 2, 2);
			// The tag offset by 1000 places these buttons in onClick's middle range, and tag minus
			// 1000 is the array index.
			button.setTag(i + 1000);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					intBtnWidth, DeviceUtil.dp2px(30));
			if (i == 0) {
				params.leftMargin = 20;
			} else {
				params.leftMargin = 5;
			}
			params.rightMargin = 5;
			button.setLayoutParams(params);
			button.setTextColor(Color.BLACK);
			button.setBackgroundResource(R.drawable.button_radius3_grey);

			if (i < jsonArrayDingQi.length()) {
				JSONObject item = JSONUtil.getJSONObject(jsonArrayDingQi, i);
				button.setText(JSONUtil.getString(item, "qx") + "个月");
			} else {
				button.setText("全部");
			}

			// Button 0 starts in the selected style, matching the selectDingQiInfo(0) call that
			// follows in the getbd callback.
			if (i == 0) {
				button.setBackgroundResource(R.drawable.button_radius3_border1_red);
				button.setTextColor(Color.RED);
			}

			button.setOnClickListener(this);
			listButtons.add(button);
			layout_View2_Button1.addView(button);

		}
	}

	private void selectDingQiInfo(int intIndex) {

		// Walks the array, but acts only on the item whose index equals intIndex, so at most one
		// item updates the labels.
		for (int i = 0; i < jsonArrayDingQi.length(); i++) {

			// An index past the last entry, such as the "全部" button's, leaves the labels and
			// strCurrBid unchanged.
			if (intIndex > jsonArrayDingQi.length() - 1) {
				break;
			}

			JSONObject item = JSONUtil.getJSONObject(jsonArrayDingQi, i);

			// A null item stops the walk, so later entries are not checked.
			if (item == null) {
				break;
			}

			// Only the matching item sets the bid used by the 10002 button and the page 0 labels.
			if (intIndex == i) {
				strCurrBid = JSONUtil.getString(item, "bid");
				
				String strTzbl = JSONUtil.getString(item, "fTzbl");
				// fTzbl must parse as a number. Below 100 keeps layout_View2_Exist hidden, and 100
				// or more shows it.
				if (Float.parseFloat(strTzbl) < 100){
					layout_View2_Exist.setVisibility(View.GONE);
				}else{
					layout_View2_Exist.setVisibility(View.VISIBLE);
				}

				lbl_View2_Right.setText(JSONUtil.getString(item, "sm"));
				lbl_View2_Number.setText("已有" + JSONUtil.getString(item, "rs") + "人投资");

				String strSj = JSONUtil.getString(item, "sj");
				// An empty "sj" restores the default button text. Any other value replaces it, so
				// switching terms never leaves a stale time behind.
				if ("".equals(strSj)) {
					buttonSubmit_View2.setText("开始赚钱");
				} else {
					buttonSubmit_View2.setText("下次发标时间：" + strSj);
				}

				// Split and sized like the placeholder in InitDingQiView, so fNlx needs a "." for
				// the spans to be valid.
				final String strLilv = JSONUtil.getString(item, "fNlx")+ "%";

				final int intIndex1 = strLilv.indexOf(".");
				final int intIndex2 = strLilv.indexOf("%");
				SpannableString span1 = new SpannableString(strLilv);
				int intSize1 = getResources().getInteger(
						R.integer.lbl_lilv1_textsize);
				span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize1)), 0,
						intIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				int intSize2 = getResources().getInteger(
						R.integer.lbl_lilv2_txtsize);
				span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize2)),
						intIndex1, intIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int intSize3 = getResources().getInteger(
						R.integer.lbl_lilv100_txtsize);
				span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize3)),
						intIndex2, strLilv.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				lbl_View2_lilv.setText(span1);

			}
		}
	}

	private void getXinShouInfo() {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(getActivity(), "当前手机没有连入网络！");
			return;
		}

		MyHttpRestClient.get("getxs", new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (MyApplication.success(response)) {
					JSONObject jsonContent = JSONUtil.getJSONObject(response,
							"content");
					if (jsonContent != null) {
						strXinShouLilv = JSONUtil.getString(jsonContent,"nll") + "%";
						strXinShouRenShu = JSONUtil.getString(jsonContent, "rs");

						if (isAdded()) {
							setupXinShouView();
						}
					}
				} else {
					MyApplication.showMsgInfo(response, "获取定期数据失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				MyApplication.showMsgInfo("获取定期数据失败！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				MyApplication.showMsgInfo(errorResponse);
			}
		});
	}

	private void setupXinShouView() {
		lbl_View3_Number.setText("已有" + strXinShouRenShu + "人投资");

		final int intIndex1 = strXinShouLilv.indexOf(".");
		final int intIndex2 = strXinShouLilv.indexOf("%");
		SpannableString span1 = new SpannableString(strXinShouLilv);
		int intSize1 = getResources().getInteger(R.integer.lbl_lilv1_textsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize1)), 0, intIndex1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int intSize2 = getResources().getInteger(R.integer.lbl_lilv2_txtsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize2)), intIndex1,
				intIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int intSize3 = getResources().getInteger(R.integer.lbl_lilv100_txtsize);
		span1.setSpan(new AbsoluteSizeSpan(DeviceUtil.dp2px(intSize3)), intIndex2,
				strXinShouLilv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lbl_View3_lilv.setText(span1);
	}

	@Override
	public void onClick(View arg0) {
		// Every view routed here needs an integer tag. The ranges are: below 1000 for tabs, 1000
		// to 9999 for term buttons, and 10000 and up for submit buttons.
		int intTag = (Integer.parseInt(arg0.getTag().toString()));
		if (intTag < 1000) {
			// TAB切换
			int intIndex = intTag - 100;
			cf_viewpage_content.setCurrentItem(intIndex);

			for (int i = 0; i < viewLines.size(); i++) {
				View view = viewLines.get(i);

				if (i == intIndex) {
					view.setBackgroundResource(R.color.red);
				} else {
					view.setBackgroundResource(R.color.gray_normal);
				}
			}
		} else if (intTag < 10000) {
			int intIndex = intTag - 1000;
			// The last term button, "全部", opens TZ_Info with type "dqcp" and an empty id instead
			// of selecting a term.
			if (intIndex == (intBtnCount - 1)) {
				Intent intent = new Intent(getActivity(), TZ_Info.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "dqcp");
				bundle.putString("id", "");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			} else {
				// 期限按钮切换
				for (int i = 0; i < intBtnCount; i++) {
					// listButtons must hold at least intBtnCount buttons. Only the tapped one is
					// restyled as selected, and it alone reloads the labels.
					Button button = listButtons.get(i);
					if (i == intIndex) {
						button.setBackgroundResource(R.drawable.button_radius3_border1_red);
						button.setTextColor(Color.RED);

						// The button index equals the array index here, because the "全部" button
						// was handled in the branch above.
						selectDingQiInfo(i);
					} else {
						button.setBackgroundResource(R.drawable.button_radius3_grey);
						button.setTextColor(Color.BLACK);
					}
				}
			}
		} else {

			if (intTag == 10001) {
				System.out.println("weide=" + arg0.getTag());
			} else if (intTag == 10002) {
				System.out.println("weide=" + arg0.getTag());
				// Passes strCurrBid, which stays empty if no term has matched yet.
				Intent intent = new Intent(getActivity(), ObjectDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", strCurrBid);
				bundle.putString("type", "dqcp");
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (intTag == 10003) {
				// Same launch pattern as the "全部" button, but with type "xsb".
				Intent intent = new Intent(getActivity(), TZ_Info.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "xsb");
				bundle.putString("id", "");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Loops over the indicator lines and uses the same index into listTabButtons, so the two
		// must have equal size: two each as built in initView.
		for (int i = 0; i < cf_viewgroup.getChildCount(); i++) {
			Button button = listTabButtons.get(i);
			if (i == arg0) {
				button.setTextColor(Color.BLACK);
				cf_viewgroup.getChildAt(arg0).setBackgroundResource(R.color.red);
			} else {
				button.setTextColor(getResources().getColor(R.color.gray_normal));
				cf_viewgroup.getChildAt(i).setBackgroundResource(
						R.color.gray_normal);
			}

		}
	}

	@Override
	public void onDestroy() {
		System.out.println("AAAAA:A");
		super.onDestroy();
		// The banner's Destroy call runs after the fragment's own teardown. The banner field is
		// set in initView, so onActivityCreated must have run before this.
		this.cf_viewpage_banner.Destroy();
	}
}
