/*
 * Downloads the user's upcoming collection entries from the "zjds" endpoint and shows them in an
 * ExpandableListView grouped by month. onCreate binds the views and creates the group and child
 * lists, then loadData shows the empty label and calls getData. The success handler rebuilds group
 * and child in place, making one group for each run of consecutive entries that share a year and
 * month, with childNum counting that group's entries. It then attaches a new ZJDS_Adapter, expands
 * every group and switches between the list and the empty label. Group clicks are consumed, so
 * groups stay expanded.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.ZJDS_Adapter;
import com.obvilor.model.ZJDS_Child;
import com.obvilor.model.ZJDS_Group;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.ArrayList;

import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最近待收
 */
public class ZJDS_List extends Activity implements View.OnClickListener, ExpandableListView.OnGroupClickListener
{
	//加载进度条
	private ProgressDialog proDialog = null;
	
	private ImageButton btn_bar_left;
	private TextView title;
	private TextView lbl_nolist;
	
	private ExpandableListView list;
	private ZJDS_Adapter mAdapter;
	
	/**
	 * group and child are parallel flat lists: each group's childNum gives how many consecutive
	 * entries of child belong to it, in order.
	 */
	private ArrayList<ZJDS_Group> group;
	private ArrayList<ZJDS_Child> child;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_zjds_list);
		
		initView();
		
		loadData();
	}

	private void initView()
	{
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		lbl_nolist = (TextView) findViewById(R.id.lbl_nolist);
		list = (ExpandableListView) findViewById(R.id.list);
		
		group = new ArrayList<ZJDS_Group>();
		child = new ArrayList<ZJDS_Child>();
		
		mAdapter = new ZJDS_Adapter(this, group, child);
		list.setAdapter(mAdapter);
		
		btn_bar_left.setOnClickListener(this);
		list.setOnGroupClickListener(this);
	}
	
	private void loadData()
	{
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("最近待收");
		
		// The empty label stays visible until a successful reply yields at least one group.
		lbl_nolist.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		
		getData();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_bar_left: //关闭
				finish();
				break;
			
			default:
				break;
		}
	}
	
	public void getData()
	{
		// With no network only a message is shown; no request is made and the empty label stays
		// visible.
		if (!NetworkHelper.checkNetWorkStatus()) 
		{
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		} 
		else 
		{
			// A dialog that is still showing is reused; each handler below dismisses it and sets
			// it to null so the next call can show a new one.
			if (proDialog == null) 
			{
				proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);
			}
			
			RequestParams params = new RequestParams();
	    	params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
			MyHttpRestClient.get("zjds", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					
					if (MyApplication.success(response)) 
					{
						JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
						if (jsonContent != null)
						{
							// The lists are cleared only once the reply has a content object, so a
							// failed reply, or one without content, keeps the previous lists.
							group.clear();
							child.clear();
							
							JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "zjds");
							
							if (jsonArray != null)
							{
								int cur_year = 0;
								int cur_month = 0;
								int childNum = 0;
								
								for (int i = 0; i < jsonArray.length(); i ++) 
								{
									JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, i);
									
									if (jsonObject != null) 
									{
										ZJDS_Child model = new ZJDS_Child();
										model.initWithJSONObject(jsonObject);
										
										// A cur_year and cur_month of 0 mean no group has started
										// yet, so the first entry opens one.
										if (cur_year == 0 && cur_month == 0)
										{
											cur_year = model.getYear();
											cur_month = model.getMonth();
											childNum = 0;
										}
										else
										{
											// A change of year or month closes the current group
											// with its count before the new month starts; entries
											// in months 3, 3, 4 close a group for month 3 with
											// childNum 2 at the third entry.
											if (model.getYear() != cur_year || model.getMonth() != cur_month)
											{
												ZJDS_Group gmodel = new ZJDS_Group();
												// The time is built as year-month-01 00:00:00 by
												// plain concatenation, so the month is not
												// zero-padded.
												gmodel.setTime(cur_year + "-" + cur_month + "-01 00:00:00");
												gmodel.setChildNum(childNum);
												
												cur_year = model.getYear();
												cur_month = model.getMonth();
												
												group.add(gmodel);
												
												childNum = 0;
											}
										}
										childNum ++;
										child.add(model);
										
										// The last entry closes the group that is still open, so
										// the month-4 group in the example above gets childNum 1.
										if (i == jsonArray.length() - 1) 
										{
											ZJDS_Group gmodel = new ZJDS_Group();
											gmodel.setTime(cur_year + "-" + cur_month + "-01 00:00:00");
											gmodel.setChildNum(childNum);
											
											group.add(gmodel);
										}
									}
									
								}
							}
							
							// A new adapter is attached rather than reusing mAdapter, and each
							// group is then expanded so every entry shows.
							mAdapter = new ZJDS_Adapter(ZJDS_List.this, group, child);
							list.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							
							for (int i = 0; i < group.size(); i ++)
							{
								list.expandGroup(i);
							}
							
							if (group.size() > 0) 
							{
								list.setVisibility(View.VISIBLE);
								lbl_nolist.setVisibility(View.GONE);
							}
							else
							{
								list.setVisibility(View.GONE);
								lbl_nolist.setVisibility(View.VISIBLE);
							}
						}
						
					} 
					else 
					{
						MyApplication.showMsgInfo(response, "获取最近待收信息失败！");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) 
				{
					// Both failure overloads dismiss the dialog before reporting, as the success
					// path does.
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					
					MyApplication.showMsgInfo("获取最近待收信息失败！");
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					
					MyApplication.showMsgInfo(errorResponse);
				}
			});
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		// Returning true consumes the click, so groups cannot be collapsed.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
