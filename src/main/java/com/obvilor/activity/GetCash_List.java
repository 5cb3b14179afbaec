/*
 * Shows the current user's withdrawal records as a paged list with pull-to-refresh. onCreate
 * builds the views and requests page 1. A header pull reloads page 1 and a footer pull asks for
 * iPageIndex + 1, both through getData, which sends userid, pageSize 20 and the page number to the
 * "txjl" endpoint. Each successful reply appends rows to listModels, so page 1 clears that list
 * first, and a failed request steps iPageIndex back. One progress dialog is shared across requests
 * and is dismissed by each response handler.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.GetCashListAdapter;
import com.obvilor.model.GetCashListModel;
import com.obvilor.pulltorefreshview.PullToRefreshView;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.ArrayList;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录列表
 */
public class GetCash_List extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ImageButton btn_bar_left;
	private TextView title, lbl_nolist;
	private ListView list;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Handed to listAdapter at construction; rows are added here and every change is followed by
	 * notifyDataSetChanged so the list view redraws.
	 */
	private ArrayList<GetCashListModel> listModels;
	private GetCashListAdapter listAdapter;

	/**
	 * 1-based number of the last page requested, stepped back when a later page fails; 0 until the
	 * first load, so a footer pull always asks for the page after the one last loaded.
	 */
	private int iPageIndex = 0;
	/**
	 * Formatted time of the last successful load, shown in the header refresh label.
	 */
	private String lastModifyDate = "";

	/**
	 * Non-null while a loading dialog is showing; getData creates one only when none exists, so
	 * overlapping pulls do not stack dialogs, and each response handler dismisses it and sets it
	 * back to null.
	 */
	private ProgressDialog proDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_getcash_list);
		initView();
		loadData();
	}

	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		lbl_nolist = (TextView) findViewById(R.id.lbl_nolist);
		list = (ListView) findViewById(R.id.list);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listModels = new ArrayList<GetCashListModel>();
		listAdapter = new GetCashListAdapter(GetCash_List.this, listModels);
		list.setAdapter(listAdapter);
		btn_bar_left.setOnClickListener(this);
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("提现记录");

		getData(1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getData(iPageIndex + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param iIndex 页码
	 */
	private void getData(int iIndex) {
		// When there is no network the request is skipped, but both refresh indicators are still
		// completed so a pull gesture does not stay spinning; iPageIndex is left unchanged.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(GetCash_List.this, "当前手机没有连入网络！");
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}

		// Stored before the request so the footer handler asks for the page after the one actually
		// asked for.
		iPageIndex = iIndex;
		// Page 1 comes from the first load or a header pull, so the old rows are dropped before
		// the new ones are appended.
		if (iPageIndex == 1) {
			listModels.clear();
			listAdapter.notifyDataSetChanged();
		}

		if (proDialog == null) {
			proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);
		}
		// The server pages by p with 20 rows per page, so page 2 holds rows 21 to 40.
		RequestParams params = new RequestParams();
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
		params.put("pageSize", 20);
		params.put("p", iPageIndex);
		MyHttpRestClient.get("txjl", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (MyApplication.success(response)) {
					JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
					if (jsonContent != null) {
						// Rows are appended in server order, skipping null elements; an empty or
						// missing array adds nothing and leaves earlier pages in place.
						JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "txjl");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, i);
								if (jsonObject != null) {
									GetCashListModel model = new GetCashListModel();
									model.initWithJSONObject(jsonObject);
									listModels.add(model);
								}
							}
						}

						listAdapter.notifyDataSetChanged();
						lastModifyDate = DateTimeUtil.getDateTime(DateTimeUtil.getNowDateTime());
						mPullToRefreshView.onFooterRefreshComplete();
						// The footer is completed too, so whichever gesture started the load stops
						// spinning; only the header gets the update time.
						mPullToRefreshView.onHeaderRefreshComplete("最近更新于：" + lastModifyDate);

						// An empty result shows lbl_nolist in place of the pull view.
						if (listModels.size() > 0) {
							lbl_nolist.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
						} else {
							lbl_nolist.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}
					}
				} else {
					// Stepping back makes the next footer pull retry the same page: if page 3
					// fails, iPageIndex goes from 3 to 2 and the next pull asks for 3 again; page
					// 1 is never lowered.
					if (iPageIndex > 1) iPageIndex--;
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();
					MyApplication.showMsgInfo(response, "获取奖金记录信息失败！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				// The failure handlers apply the same step-back and completion as the
				// unsuccessful-reply branch, differing only in the message shown.
				if (iPageIndex > 1) iPageIndex--;
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				MyApplication.showMsgInfo("获取奖金记录信息失败！");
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key so the default handling does not run as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// TCAgent onResume and onPause are paired so the time this screen spends in the foreground
		// is reported.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
