/*
 * Shows the logged-in user's paged list of current-account investment records, fetched from the
 * "gethqtzjl" endpoint 20 rows at a time. onCreate builds the views and loads page 1. Pulling the
 * header reloads page 1, and pulling the footer asks for the page after iPageIndex. getData
 * records the page, clears the shared listModels for page 1, shows one progress dialog, and the
 * JSON handler appends parsed rows to that list, which backs the adapter. On any failure the page
 * number steps back, so the next footer pull retries the same page.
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
import com.obvilor.adapter.InvestInfo2Adapter;
import com.obvilor.model.InvestInfo2Model;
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
 * 账户活期投资记录列表
 */
public class MyInvest2 extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	/**
	 * The right button gets an icon in loadData and is then hidden; only the left button has a
	 * click listener.
	 */
	private ImageButton btn_bar_left,btn_bar_right;

	private TextView title;
	private ListView list;
	private InvestInfo2Adapter listAdapter;
	private ArrayList<InvestInfo2Model> listModels;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Number of the last requested page, counted from 1; stays 0 until the first getData call with
	 * network.
	 */
	private int iPageIndex = 0;
	/**
	 * Time of the last successful load, shown in the refresh header.
	 */
	private String lastModifyDate = "";
	
	private TextView lbl_nolist;
	
	private TextView lbl_useramount;
	
	/**
	 * Holds at most one loading dialog; null means none is showing. Each callback dismisses it and
	 * resets it to null, so the next request can show a new one.
	 */
	private ProgressDialog proDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_investinfo2);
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
		
		// listModels is the adapter's backing list, so getData changes it in place and then calls
		// notifyDataSetChanged.
		listModels = new ArrayList<InvestInfo2Model>();
		listAdapter = new InvestInfo2Adapter(this,listModels);
		list.setAdapter(listAdapter);
		
		lbl_useramount = (TextView)findViewById(R.id.lbl_useramount);
		// The balance is read once, when the activity is created, and is not updated by later
		// refreshes.
		lbl_useramount.setText("￥" + MyApplication.getInstance().getUserCenter().getHqzje());
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		btn_bar_right.setImageResource(R.drawable.icon_where);
		btn_bar_right.setVisibility(View.GONE);
		title.setText("活期投资记录");
		getData(1);
	}

	private void getData(int iIndex) {
		// Without a network both refresh indicators are closed so the pull view stops spinning;
		// iPageIndex keeps its old value.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			iPageIndex = iIndex;
			// Page 1 clears the old rows, so a header refresh replaces the list instead of
			// appending duplicates.
			if (iPageIndex == 1) {
				listModels.clear();
				listAdapter.notifyDataSetChanged();
			}
			
			// Without this check, a pull during a running request would open a second dialog.
			if(proDialog == null){
				proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);
			}
			RequestParams params = new RequestParams();
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
			params.put("pageSize", 20);
			// For example, p=3 with pageSize 20 asks for the third batch of 20 records.
			params.put("p", iPageIndex);
			MyHttpRestClient.get("gethqtzjl", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if(proDialog!=null){
						proDialog.dismiss();
						proDialog = null;
					}
					// Success is judged from the response body, so an HTTP 2xx reply can still
					// take the error branch.
					if (MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
						if(jsonContent != null){
							JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "tzjl");
							
							// Null entries are skipped, and new rows go after the existing ones,
							// which is how footer pages accumulate.
							if(jsonArray != null && jsonArray.length()>0){
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, i);
									if(jsonObject != null){
										InvestInfo2Model model = new InvestInfo2Model();
										model.initWithJSONObject(jsonObject);
										listModels.add(model);
									}
								}
							}
							listAdapter.notifyDataSetChanged();
							lastModifyDate = DateTimeUtil.getDateTime(DateTimeUtil.getNowDateTime());
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete("最近更新于：" + lastModifyDate);
							
							// When no rows are loaded, the empty label replaces the pull view.
							if (listModels.size() >0) {
								lbl_nolist.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
							} else {
								lbl_nolist.setVisibility(View.VISIBLE);
								mPullToRefreshView.setVisibility(View.GONE);
							}
						}
					}else{
						// Example: a footer request for page 3 fails, so iPageIndex drops back to
						// 2 and the next footer pull asks for 3 again. Page 1 is never lowered to
						// 0.
						if (iPageIndex > 1) iPageIndex--;
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						MyApplication.showMsgInfo(response,"获取投资记录信息失败！");
					}
				}
				
				// Called when the error body is not JSON; shows a fixed message.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String errorResponse, Throwable throwable) {
					if(proDialog!=null){
						proDialog.dismiss();
						proDialog = null;
					}
					
					if (iPageIndex > 1) iPageIndex--;
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();
					MyApplication.showMsgInfo("获取投资记录信息失败！");
				}
				// Called when the error body parses as JSON; the message is taken from that body.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					if(proDialog!=null){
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
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Always restarts at page 1, whatever page was loaded last.
		getData(1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With iPageIndex at 1, this requests p=2. getData stores it once the request goes out.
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
