/*
 * Lists items from the "invests" endpoint under three tabs keyed dqcp, zqzr and xsb, 20 per page,
 * with pull-down to reload and pull-up for more. Picking a tab recolors the tab strip, stores its
 * key in showType and loads page 1, which clears listModels. The starting tab comes from the
 * intent's "type" extra, or is the first tab when no extras arrive. Since a page-1 load can start
 * while older requests are pending, each request carries a clear count, and successful replies to
 * requests sent before the last clear are dropped. Tapping an item opens ObjectDetail with its id
 * and the tab key, or Login when the user is not logged in.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.ObjectAdapter;
import com.obvilor.model.ObjectModel;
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

public class TZ_Info extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ImageButton btn_bar_left,btn_bar_right;
	private LinearLayout layout_dqcp,layout_xszx,layout_zqzr;
	private TextView title,lbl_dqcp,lbl_xszx,lbl_zqzr,lbl_nolist;
	
	private PullToRefreshView mPullToRefreshView;
	private ListView list;
	/**
	 * Rows shown by listAdapter, filled only by successful replies whose clear count is still
	 * current.
	 */
	private ArrayList<ObjectModel> listModels;
	private ObjectAdapter listAdapter;
	/**
	 * Holds the last requested page. getData overwrites it when online, so selecting a tab resets
	 * it to 1, and a failed request steps it back.
	 */
	private int iPageIndex=0;
	/**
	 * Counts the page-1 requests, which clear the list. A reply to a request sent before the last
	 * clear is dropped.
	 */
	private int iClearCount=0;
	private String lastModifyDate="";
	/**
	 * Shared by all requests; a dropped reply leaves it open for the newer request that reused it,
	 * and that request's reply dismisses it.
	 */
	private ProgressDialog proDialog = null;
	/**
	 * Key of the selected tab: sent as the type query, used to pick the help page and each item's
	 * objectType, and passed on to ObjectDetail.
	 */
	private String showType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tz_info);
		initView();
		// Runs after initView, since tab selection recolors the views that initView looks up and
		// starts a load.
		loadData();
	}
	
	private void initView() {
		btn_bar_left=(ImageButton)findViewById(R.id.btn_bar_left);
		btn_bar_right=(ImageButton)findViewById(R.id.btn_bar_right);
		title=(TextView)findViewById(R.id.title);
		lbl_dqcp=(TextView)findViewById(R.id.lbl_dqcp);
		lbl_xszx=(TextView)findViewById(R.id.lbl_xszx);
		lbl_zqzr=(TextView)findViewById(R.id.lbl_zqzr);
		lbl_nolist=(TextView)findViewById(R.id.lbl_nolist);	
		layout_dqcp=(LinearLayout)findViewById(R.id.layout_dqcp);	
		layout_xszx=(LinearLayout)findViewById(R.id.layout_xszx);	
		layout_zqzr=(LinearLayout)findViewById(R.id.layout_zqzr);	
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		list=(ListView)findViewById(R.id.list);	
		listModels = new ArrayList<ObjectModel>();
		listAdapter = new ObjectAdapter(this, listModels);
		list.setAdapter(listAdapter);
		
		btn_bar_left.setOnClickListener(this);
		btn_bar_right.setOnClickListener(this);
		layout_dqcp.setOnClickListener(this);
		layout_xszx.setOnClickListener(this);
		layout_zqzr.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}
	private void loadData(){
		btn_bar_left.setImageResource(R.drawable.icon_back);
		btn_bar_right.setImageResource(R.drawable.icon_wh);
		title.setText("温商贷");
		// This default applies only when no extras arrive, and in that case the first tab is
		// selected below.
		showType="dqcp";
		// Extras name the starting tab under "type"; only the three known keys select a tab and
		// start a load.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			showType=bundle.getString("type");
			if(showType.equals("dqcp")){
				setTab1Select();
			}else if(showType.equals("zqzr")){
				setTab2Select();
			}else if(showType.equals("xsb")){
				setTab3Select();
			}
			
			// The notice flag is cleared before use so it acts only once; when a notice id is
			// stored, that item's ObjectDetail opens above this list, with the tab key chosen just
			// above.
			if(MyApplication.getInstance().isNotice()){
				MyApplication.getInstance().setNotice(false);
				if(!MyApplication.getInstance().getNotice_id().equals("")){
					Intent intent=new Intent(this,ObjectDetail.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString("id", MyApplication.getInstance().getNotice_id());
					bundle2.putString("type", showType);
					intent.putExtras(bundle2);
					startActivity(intent);
				}
			}
		}else{
			// With no extras the first tab is selected, which also loads its first page.
			setTab1Select();
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page 1 of the current tab, which clears the list and raises the clear count.
		getData(1,showType);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each pull-up asks for the following page, for example 2 to 3 at 20 items per page.
		// getData advances the index only when the request goes out.
		getData(iPageIndex + 1,showType);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		// The help page follows the tab; a showType outside the three keys leaves the bundle
		// without a url.
		case R.id.btn_bar_right:
			bundle = new Bundle();
			if (showType.equals("dqcp")) {
				bundle.putString("url", "dqcpabout.html");
			} else if (showType.equals("zqzr")) {
				bundle.putString("url", "zqzr.html");
			} else if (showType.equals("xsb")) {
				bundle.putString("url", "xinshoubiao.html");
			}
			intent = new Intent(TZ_Info.this, WebActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.layout_dqcp:
			setTab1Select();
			break;
		case R.id.layout_zqzr:
			setTab2Select();
			break;
		// layout_xszx belongs to the third tab, whose key is "xsb".
		case R.id.layout_xszx:
			setTab3Select();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Without a login the tap opens Login and shows a toast; the tapped item is not used.
		if(!MyApplication.getInstance().getUser_2().isLogin()){
			Intent intent=new Intent(TZ_Info.this,Login.class);
			startActivity(intent);
			MsgToastUtil.MsgBox(this, "请先登录！");
		}else{
			Intent intent=new Intent(TZ_Info.this,ObjectDetail.class);
			Bundle bundle = new Bundle();
			// position is used directly as the index into listModels, and showType tells
			// ObjectDetail which tab the item came from.
			bundle.putString("id", listModels.get(position).getId());
			bundle.putString("type", showType);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Each of the three tab methods paints its own tab red with white text and the other two white
	 * with red text, then loads page 1 for its key; they differ only in the tab and the key.
	 */
	private void setTab1Select() {
		layout_dqcp.setBackgroundColor(getResources().getColor(R.color.red));
		lbl_dqcp.setTextColor(Color.WHITE);
		
		layout_zqzr.setBackgroundColor(Color.WHITE);
		lbl_zqzr.setTextColor(getResources().getColor(R.color.red));
		
		layout_xszx.setBackgroundColor(Color.WHITE);
		lbl_xszx.setTextColor(getResources().getColor(R.color.red));
		
		showType="dqcp";
		getData(1,showType);
	}

	private void setTab2Select() {
		layout_dqcp.setBackgroundColor(Color.WHITE);
		lbl_dqcp.setTextColor(getResources().getColor(R.color.red));
		
		layout_zqzr.setBackgroundColor(getResources().getColor(R.color.red));
		lbl_zqzr.setTextColor(Color.WHITE);
		
		layout_xszx.setBackgroundColor(Color.WHITE);
		lbl_xszx.setTextColor(getResources().getColor(R.color.red));
		
		showType="zqzr";
		getData(1,showType);
	}

	private void setTab3Select() {
		layout_dqcp.setBackgroundColor(Color.WHITE);
		lbl_dqcp.setTextColor(getResources().getColor(R.color.red));
		
		layout_zqzr.setBackgroundColor(Color.WHITE);
		lbl_zqzr.setTextColor(getResources().getColor(R.color.red));
		
		layout_xszx.setBackgroundColor(getResources().getColor(R.color.red));
		lbl_xszx.setTextColor(Color.WHITE);
	
		showType="xsb";
		getData(1,showType);
	}
	
	//获取信息
	@SuppressWarnings("deprecation")
	private void getData(final int iIndex,String type) {
		// Offline, both headers are closed and iPageIndex, the list and iClearCount all stay as
		// they were, so the next attempt repeats the same page.
		if(!NetworkHelper.checkNetWorkStatus()){
            MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
        }else{
        	iPageIndex=iIndex;
			// Page 1 drops the old rows before asking, so a tab switch or a refresh starts from an
			// empty list.
			if (iPageIndex == 1) {
				listModels.clear();
			}
			
			if(proDialog == null) {
                proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);
            }
			
			RequestParams params = new RequestParams();	
			params.put("pageSize", 20);
			params.put("p", iPageIndex);
			params.put("type", type);
			// Page 1 takes a new count and later pages take the current one: a dqcp page-1 request
			// gets 1, tapping zqzr sends one with 2, and the dqcp reply carrying 1 no longer
			// matches 2, so its items never land in the zqzr list.
			final int iClear = iPageIndex == 1 ? ++iClearCount : iClearCount;
			MyHttpRestClient.get("invests", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	
					// The list was cleared for another tab or a refresh since this request went out.
					if (iClear != iClearCount) {
						return;
					}
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					if(MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response,"content");
						if(jsonContent!=null){
							JSONArray jsonArray=JSONUtil.getJSONArray(jsonContent, "invests");
							// An empty or missing array adds nothing but still notifies the
							// adapter and updates the empty-list state below.
							if ((jsonArray != null)&&(jsonArray.length()>0)) {
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, i);
									ObjectModel model = new ObjectModel();
									model.initWithJSONObject(jsonObject);
									// showType is read when the reply arrives; items get
									// objectType 1 on the zqzr tab and 0 on any other.
									if(showType.equals("zqzr")){
										model.setObjectType(1);
									}else{
										model.setObjectType(0);
									}
									listModels.add(model);
								}
							}
							listAdapter.notifyDataSetChanged();
							
							lastModifyDate = DateTimeUtil.getDateTime(DateTimeUtil.getNowDateTime());
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete("最近更新于：" + lastModifyDate);	
							// With no rows the pull view is hidden and lbl_nolist is shown in its
							// place.
							if (listModels.size() > 0) {
								lbl_nolist.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
							}else{
								lbl_nolist.setVisibility(View.VISIBLE);
								mPullToRefreshView.setVisibility(View.GONE);
							}			
						}	
					}else{
						// The failed page is given back: if page 2 fails, iPageIndex returns to 1
						// and the next pull-up asks for 2 again.
						if (iPageIndex > 1) iPageIndex--;
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						MyApplication.showMsgInfo(response,"获取借款列表信息失败！");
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
					MyApplication.showMsgInfo("获取借款列表信息失败！");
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
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and returns true, so the key is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// TCAgent is told of each resume here and each pause below, in pairs.
		TCAgent.onResume(this);	}
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
