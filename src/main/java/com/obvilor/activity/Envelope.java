/*
 * Shows the current user's envelope list in two tabs, sent to the server as type "dq" or "ls",
 * loaded page by page from the "hblb" endpoint into a pull-to-refresh list. Tab taps and header
 * pulls call getData with page 1, which clears listModels first; footer pulls request iPageIndex +
 * 1 and append to it. getData records the requested page before sending, and the failure paths
 * step it back, so the next footer pull asks for the same page again. listModels is the list
 * shared with EnvelopeAdatper, so each change is followed by notifyDataSetChanged. A notice
 * overlay opened from the right bar button closes when tapped or through its OK button.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.EnvelopeAdatper;
import com.obvilor.model.EnvelopeModel;
import com.obvilor.pulltorefreshview.PullToRefreshView;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.ArrayList;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的红包界面
 * 
 */

public class Envelope extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ImageButton btn_bar_left, btn_bar_right;
	private TextView title;
	private Button btn_dq, btn_ls, btn_notice_ok;
	private ListView list;
	private View view_tab_now;

	private PullToRefreshView mPullToRefreshView;
	private Animation animation;
	private TextView lbl_nolist;

	private EnvelopeAdatper listAdapter;
	private ArrayList<EnvelopeModel> listModels;

	/**
	 * zero and one are the two x positions of the tab indicator; one is set in loadData to half
	 * the screen width, e.g. 1080 px gives 540, so the indicator slides between the left and right
	 * halves.
	 */
	private int zero = 0; // 动画图片偏移量
	private int one;
	/**
	 * Kept in a field so header and footer refreshes reload whichever tab is currently selected.
	 */
	private int showType; // 0：btn_dq 标签（type=dq）。1：btn_ls 标签（type=ls）

	/**
	 * Last page requested; 0 until the first getData call, and real pages start at 1.
	 */
	private int iPageIndex = 0;
	private String lastModifyDate = "";
	/**
	 * Non-null only while a request is showing its dialog; every response callback dismisses and
	 * clears it, so a getData call made while loading reuses the dialog already open.
	 */
	private ProgressDialog proDialog = null;

	private RelativeLayout layout_notice;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_envelope);

		initView();
		loadData();
	}

	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		btn_bar_right = (ImageButton) findViewById(R.id.btn_bar_right);
		title = (TextView) findViewById(R.id.title);
		btn_dq = (Button) findViewById(R.id.btn_dq);
		btn_ls = (Button) findViewById(R.id.btn_ls);
		lbl_nolist = (TextView) findViewById(R.id.lbl_nolist);
		list = (ListView) findViewById(R.id.list);
		view_tab_now = findViewById(R.id.view_tab_now);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		layout_notice = (RelativeLayout) findViewById(R.id.layout_notice);
		btn_notice_ok = (Button) findViewById(R.id.btn_notice_ok);

		listModels = new ArrayList<EnvelopeModel>();
		listAdapter = new EnvelopeAdatper(this, listModels);
		list.setAdapter(listAdapter);

		btn_bar_left.setOnClickListener(this);
		btn_bar_right.setOnClickListener(this);
		btn_dq.setOnClickListener(this);
		btn_ls.setOnClickListener(this);
		layout_notice.setOnClickListener(this);
		btn_notice_ok.setOnClickListener(this);
	}

	private void loadData() {
		// 初始化
		btn_bar_left.setImageResource(R.drawable.icon_back);
		btn_bar_right.setImageResource(R.drawable.icon_wh);
		title.setText("我的红包");

		/* 获得以px为单位的屏幕宽度 */
		int displayWidth = DeviceUtil.getWidth_px();
		one = displayWidth / 2;

		showType = 0;
		getData(1, showType);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(1, showType);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Appends the following page; with iPageIndex 2 this requests page 3.
		getData(iPageIndex + 1, showType);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		case R.id.btn_bar_right:
			layout_notice.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_notice:
			layout_notice.setVisibility(View.GONE);
			break;
		case R.id.btn_dq:
			setTab1Select();
			break;
		case R.id.btn_ls:
			setTab2Select();
			break;
		case R.id.btn_notice_ok:
			layout_notice.setVisibility(View.GONE);
			break;
		}
	}

	private void setTab1Select() {
		btn_dq.setTextColor(Color.BLACK);
		btn_ls.setTextColor(getResources().getColor(R.color.grey));

		// The indicator animates only on an actual tab change, but the list reloads from page 1
		// even when the current tab is tapped again.
		if (this.showType != 0) {
			showType = 0;

			// setFillAfter keeps the indicator at x=zero after the 150 ms slide instead of
			// snapping it back to x=one.
			animation = new TranslateAnimation(one, zero, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(150);
			view_tab_now.startAnimation(animation);
		}

		getData(1, showType);
	}

	private void setTab2Select() {
		btn_ls.setTextColor(Color.BLACK);
		btn_dq.setTextColor(getResources().getColor(R.color.grey));

		if (this.showType != 1) {
			showType = 1;

			animation = new TranslateAnimation(zero, one, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(150);
			view_tab_now.startAnimation(animation);
		}

		getData(1, showType);
	}

	private void getData(int iIndex, int type) {
		// 检查网络状态
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}
		// Set before the request is sent; the failure handlers undo it for pages above 1, e.g. a
		// failed page 3 leaves 2, so the next footer pull requests 3 again.
		iPageIndex = iIndex;
		// Page 1 means a fresh list, so old rows, possibly from the other tab, disappear at once
		// while the new page loads.
		if (iPageIndex == 1) {
			listModels.clear();
			listAdapter.notifyDataSetChanged();
		}

		if (proDialog == null) {
			proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);
		}
		RequestParams params = new RequestParams();
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
		// Paging uses 20 rows per page with "p" as the page number; type 0 sends "dq" and any
		// other type sends "ls".
		params.put("pageSize", 20);
		params.put("p", iPageIndex);
		if (type == 0) {
			params.put("type", "dq");
		} else {
			params.put("type", "ls");
		}

		MyHttpRestClient.get("hblb", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				// Parsed rows are appended rather than replacing the list, because a page-1 load
				// has already cleared it in getData.
				if (MyApplication.success(response)) {
					JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
					if (jsonContent != null) {
						JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "hblb");
						// A missing or empty array adds no rows, but the adapter refresh, the pull
						// completion and the empty-state check below still run.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, i);
								if (jsonObject != null) {
									EnvelopeModel model = new EnvelopeModel();
									model.initWithJSONObject(jsonObject);

									listModels.add(model);
								}
							}
						}

						listAdapter.notifyDataSetChanged();

						// The header's "last updated" text takes the time of this successful
						// response.
						lastModifyDate = DateTimeUtil.getDateTime(DateTimeUtil.getNowDateTime());
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete("最近更新于：" + lastModifyDate);
						// Visibility follows the total row count, so an empty later page keeps the
						// earlier rows; only an empty first page shows lbl_nolist.
						if (listModels.size() > 0) {
							mPullToRefreshView.setVisibility(View.VISIBLE);
							lbl_nolist.setVisibility(View.GONE);
						} else {
							mPullToRefreshView.setVisibility(View.GONE);
							lbl_nolist.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// A server-reported failure rolls the page back just like a transport failure
					// does.
					if (iPageIndex > 1) iPageIndex--;
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();
					MyApplication.showMsgInfo(response, "获取红包信息失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (iPageIndex > 1) iPageIndex--;
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				MyApplication.showMsgInfo("获取红包信息失败！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (iPageIndex > 1) iPageIndex--;
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				MyApplication.showMsgInfo(errorResponse);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBool = false;

		// Back only closes the screen; no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			returnBool = true;
		} else {
			returnBool = super.onKeyDown(keyCode, event);
		}

		return returnBool;
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
