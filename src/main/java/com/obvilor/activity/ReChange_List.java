/*
 * Shows a paged list of records fetched from the "czjl" endpoint for the current user, 20 rows per
 * page, with pull-down to reload from page 1 and pull-up to append the next page. onCreate wires
 * the views and binds the adapter to the shared listModels list, then loadData sets the title bar
 * and requests page 1. getData stores the page number, clears the list for page 1, reuses or
 * creates a single progress dialog, and sends the request. Its response handler appends the parsed
 * models, refreshes the adapter, ends both pull animations and switches between the list and the
 * empty label. Failures step iPageIndex back so the next pull-up retries the same page.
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
import com.obvilor.adapter.ReChangeListAdapter;
import com.obvilor.model.ReChangeListModel;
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

public class ReChange_List extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ImageButton btn_bar_left;

	private TextView title;

	/**
	 * Shown in place of the pull-to-refresh view whenever a successful load leaves the list empty.
	 */
	private TextView lbl_nolist;
	private ListView list;

	/**
	 * The adapter holds this same list object, so the list is cleared or added to in place and
	 * then notifyDataSetChanged is called; assigning a new list would leave the adapter showing
	 * the old one.
	 */
	private ArrayList<ReChangeListModel> listModels;
	private ReChangeListAdapter listAdapter;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Holds the last page requested, stepped back when a later page fails. getData overwrites it,
	 * so 0 only lasts until the first load.
	 */
	private int iPageIndex = 0;

	/**
	 * Time of the last successful load, shown in the header refresh label.
	 */
	private String lastModifyDate = "";

	/**
	 * Null means no dialog is showing. Each callback nulls it after dismissing, so a request made
	 * while another is in flight reuses the existing dialog instead of stacking a second one.
	 */
	private ProgressDialog proDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_rechange_list);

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

		// The list must exist before the adapter is built, because the adapter is given this list.
		listModels = new ArrayList<ReChangeListModel>();
		listAdapter = new ReChangeListAdapter(this, listModels);
		list.setAdapter(listAdapter);

		btn_bar_left.setOnClickListener(this);
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);

		title.setText("充值记录");

		// Pull-down refresh goes through this same page 1 path.
		getData(1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the page after the last one loaded. For example, after pages 1 and 2 this
		// requests page 3 and appends its rows.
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

	/**
	 * Loads page iIndex. Page 1 replaces the list and any other page appends to it. With no
	 * network it only shows a toast, ends the pull and returns before the index is stored.
	 */
	private void getData(int iIndex) {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}

		iPageIndex = iIndex;
		// Clearing before the request means a reload shows an empty list until the response
		// arrives, while later pages keep the rows already loaded.
		if (iPageIndex == 1) {
			listModels.clear();
			listAdapter.notifyDataSetChanged();
		}

		if (this.proDialog == null) {
			this.proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);
		}
		final RequestParams params = new RequestParams();
		// pageSize is fixed at 20 and p is the 1-based page number just stored.
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
		params.put("pageSize", 20);
		params.put("p", iPageIndex);

		MyHttpRestClient.get("czjl", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Each callback dismisses the dialog first, so it closes whether the request
				// succeeds or fails.
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}

				if (MyApplication.success(response)) {
					JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
					if (jsonContent != null) {
						JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "czjl");
						// An empty or missing array still falls through to the label update. For
						// example, if page 3 returns nothing, the rows from pages 1 and 2 remain
						// and the list stays visible.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, i);
								if (jsonObject != null) {
									ReChangeListModel model = new ReChangeListModel();
									model.initWithJSONObject(jsonObject);
									listModels.add(model);
								}
							}
						}

						listAdapter.notifyDataSetChanged();

						// The time is stamped only on success, so failed pulls keep the previous
						// label text.
						lastModifyDate = DateTimeUtil.getDateTime(DateTimeUtil.getNowDateTime());
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete("最近更新于：" + lastModifyDate);

						// The check is on the whole accumulated list, not on this page, so only an
						// empty first page shows the label.
						if (listModels.size() > 0) {
							lbl_nolist.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
						} else {
							lbl_nolist.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}
					}
				} else {
					// For example, a rejected page 3 sets iPageIndex back to 2, so the next
					// pull-up asks for page 3 again; page 1 is never lowered to 0.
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
		// The Back key closes the screen directly, the same as the bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause in onPause, so the two calls match the activity's visible
		// period.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
}
