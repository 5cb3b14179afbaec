/*
 * Shows the user's investment records as a paged list loaded from "gettzjl", 20 items per page. A
 * pull-down reloads page 1 after clearing the list, and a pull-up requests the page after
 * iPageIndex and appends it. getData sets iPageIndex before sending, and every failure path steps
 * it back, so the next pull-up asks for the same page again. After a successful load, either the
 * list or the empty-list label is shown, and both refresh indicators are completed on every path,
 * including when there is no network.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obvilor.R;
import com.obvilor.adapter.InvestInfo1Adapter;
import com.obvilor.model.InvestInfo1Model;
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

public class MyInvest1 extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ImageButton btn_bar_left, btn_bar_right;

	private TextView title, lbl_nolist, lbl_useramount;

	/**
	 * 1-based page number of the last request, stepped back when a later page fails.
	 */
	private int iPageIndex = 0;

	private ListView list;

	private PullToRefreshView mPullToRefreshView;

	private ArrayList<InvestInfo1Model> listModels;

	private InvestInfo1Adapter listAdapter;

	/**
	 * Time of the last successful load, shown in the pull-down header text.
	 */
	private String lastModifyDate = "";

	private ProgressDialog proDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_investinfo1);

		initView();

		loadData();
	}

	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		btn_bar_right = (ImageButton) findViewById(R.id.btn_bar_right);

		title = (TextView) findViewById(R.id.title);
		lbl_nolist = (TextView) findViewById(R.id.lbl_nolist);

		btn_bar_left.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		listModels = new ArrayList<InvestInfo1Model>();

		listAdapter = new InvestInfo1Adapter(this, listModels);

		list.setAdapter(listAdapter);

		lbl_useramount = (TextView) findViewById(R.id.lbl_useramount);
		// Read once at creation from the cached user center; list loads do not refresh it.
		lbl_useramount.setText("￥"
				+ MyApplication.getInstance().getUserCenter().getfDsje());
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		btn_bar_right.setImageResource(R.drawable.icon_where);
		// Given an icon but kept hidden, so this screen has no right-hand action.
		btn_bar_right.setVisibility(View.GONE);

		title.setText("投资记录");
		
		getData(1);
	}

	private void getData(int iIndex) {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			// Both indicators are completed so a pull gesture does not keep spinning, and
			// iPageIndex is left as it was.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}

		// Set before the request so the callbacks can step it back if this page fails.
		iPageIndex = iIndex;

		if (iPageIndex == 1) {
			// Page 1 empties the list before the request; if that request fails, the list stays
			// empty.
			listModels.clear();
			listAdapter.notifyDataSetChanged();
		}

		if (proDialog == null) {
			proDialog = MessageHelper.showProgress(this, null, "正在加载...",
					false, true, R.drawable.loading);
		}

		RequestParams params = new RequestParams();

		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());

		params.put("pageSize", 20);
		params.put("p", iPageIndex);

		MyHttpRestClient.get("gettzjl", params, new JsonHttpResponseHandler() {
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
						JSONArray jsonArray = JSONUtil.getJSONArray(
								jsonContent, "tzjl");
						// A missing or empty array adds nothing, but the adapter, indicators and
						// visibility below are still updated.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = JSONUtil
										.getJSONObject(jsonArray, i);
								if (jsonObject != null) {
									InvestInfo1Model entity = new InvestInfo1Model();
									entity.initWithJSONObject(jsonObject);

									listModels.add(entity);
								}
							}
						}

						listAdapter.notifyDataSetChanged();

						lastModifyDate = DateTimeUtil
								.getDateTime(DateTimeUtil.getNowDateTime());

						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView
								.onHeaderRefreshComplete("最近更新于："
										+ lastModifyDate);

						// With no rows, the pull view is hidden and the empty-list label is shown
						// in its place.
						if (listModels.size() > 0) {
							lbl_nolist.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
						} else {
							lbl_nolist.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}
					}

				} else {
					// On a failed response, only the page index and the indicators are reset and
					// the list is not redrawn.
					if (iPageIndex > 1) iPageIndex--;
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();

					MyApplication.showMsgInfo(response, "获取投资记录信息失败！");
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					java.lang.String errorResponse, java.lang.Throwable e) {

				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				// For example, if page 3 fails, the index goes back to 2 and the next pull-up asks
				// for page 3 again; page 1 is never stepped below 1.
				if (iPageIndex > 1) iPageIndex--;
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();

				MyApplication.showMsgInfo("获取投资记录信息失败！");
			}

			public void onFailure(int statusCode, Header[] headers,
					java.lang.Throwable e, org.json.JSONObject errorResponse) {

				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (iPageIndex > 1) iPageIndex--;
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();

				MyApplication.showMsgInfo(errorResponse);
			};
		});
	}

	// 下拉刷新数据
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always restarts from page 1, which clears the rows already loaded.
		getData(1);
	}

	// 加载更多数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// getData assigns the index once the request goes out. For example, after page 1 has loaded,
		// pulling up requests page 2.
		getData(iPageIndex + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
