/*
 * Shows the user's points balance, today's sign-in state and a paged list of point records, and
 * lets the user sign in. onCreate finds the views, then getData(1) asks the "jfjl" endpoint for
 * page 1. Pull-down reloads page 1, pull-up asks for the next page, and the records are appended
 * to listModels, the list the adapter was built with. A good reply also sets the sign-in button
 * from its state field and forwards the balance to MainActivity through its handler. doSignIn
 * calls "jfqd" and, on success, disables the button and reloads page 1; both requests share the
 * one progress dialog held in proDialog.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.SignInAdapter;
import com.obvilor.model.SignInModel;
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

public class SignIn extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ImageButton btn_bar_left,btn_bar_right;
	private TextView title,lbl_integral,lbl_nolist;
	private Button btn_signin;
	
	private PullToRefreshView mPullToRefreshView;
	private ListView list;
	/**
	 * Rows shown by listAdapter; each clear of or append to this list is followed by
	 * notifyDataSetChanged so the ListView redraws from the new contents.
	 */
	private ArrayList<SignInModel> listModels;
	private SignInAdapter listAdapter;
	/**
	 * Holds the last requested page. getData overwrites it with the page it is asked for, so a
	 * header refresh resets it to 1; a later page that fails steps it back.
	 */
	private int iPageIndex=0;
	/**
	 * Set to the current local time after each good load and shown as the header's last-updated
	 * text.
	 */
	private String lastModifyDate="";
	/**
	 * Progress dialog of the pending request, or null when none is shown; a request reuses one
	 * that is already showing, and each callback dismisses it and sets this back to null.
	 */
	private ProgressDialog proDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_signin);
		initView();
		// Runs after initView, since it sets images and text on the views that initView looks up.
		loadData();
	}
	private void initView() {
		btn_bar_left=(ImageButton)findViewById(R.id.btn_bar_left);
		btn_bar_right=(ImageButton)findViewById(R.id.btn_bar_right);
		title=(TextView)findViewById(R.id.title);
		btn_signin=(Button)findViewById(R.id.btn_signin);
		lbl_integral=(TextView)findViewById(R.id.lbl_integral);
		lbl_nolist=(TextView)findViewById(R.id.lbl_nolist);
		list=(ListView)findViewById(R.id.list);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
			
		// listModels is handed to the adapter and then changed in place, so the adapter is
		// notified after each change rather than built again.
		listModels = new ArrayList<SignInModel>();
		listAdapter = new SignInAdapter(this, listModels);
		list.setAdapter(listAdapter);
		
		btn_bar_left.setOnClickListener(this);
		btn_bar_right.setOnClickListener(this);
		btn_signin.setOnClickListener(this);
	
	}
	private void loadData(){
		btn_bar_left.setImageResource(R.drawable.icon_back);
		btn_bar_right.setImageResource(R.drawable.icon_wh);
		title.setText("我的积分");
		
		getData(1);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each pull-up asks for the page after the last one loaded, for example 1 to 2 at 20
		// records per page; getData stores it once the request goes out.
		getData(iPageIndex + 1);
	}
	
	//获取信息
	private void getData(final int iIndex) {
		// Offline, both refresh headers are closed so a started pull does not keep spinning, and
		// iPageIndex is left as it was, so the next pull-up asks for the same page again.
		if(!NetworkHelper.checkNetWorkStatus()){
            MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
        }else{
        	iPageIndex=iIndex;
			// Page 1 starts over: the old rows are removed and the adapter is told before the
			// request goes out.
			if (iPageIndex == 1) {
				listModels.clear();
				listAdapter.notifyDataSetChanged();
			}
		
			// Reuses a dialog already shown for another pending request instead of opening a
			// second one.
			if(proDialog == null) {
                proDialog = MessageHelper.showProgress(this, null, "正在加载...", false, true, R.drawable.loading);
            }
			
			// The query names the user, a page size of 20 and the page number p, which counts from
			// 1 since onHeaderRefresh asks for page 1.
			RequestParams params = new RequestParams();	
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());	
			params.put("pageSize", 20);
			params.put("p", iPageIndex);
			
			MyHttpRestClient.get("jfjl", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					// Only a reply that MyApplication.success accepts changes the screen;
					// otherwise the page index is stepped back and the server's message or the
					// default text is shown.
					if(MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response,"content");
						if(jsonContent!=null){
							String jf=JSONUtil.getString(jsonContent, "fyhjf");
							//更新积分信息
							lbl_integral.setText("积分:"+jf+"分");
							
							// Passes the balance to MainActivity's handler as a Message with what
							// 4372 and a Bundle holding it under "jf"; MainActivity.instance must
							// be set by the time this reply arrives, as it is dereferenced here.
							Message msgMessage = new Message();
							msgMessage.what=4372;
							Bundle bundle = new Bundle();
							bundle.putString("jf", jf);
							msgMessage.obj =bundle;
							MainActivity.instance.handler.sendMessage(msgMessage);
							
							// Only the string "1" marks today as signed in; any other value leaves
							// the button enabled.
							String state=JSONUtil.getString(jsonContent, "state");
							boolean isSignIn=false;
							if(state.equals("1")){
								isSignIn=true;
							}
							//更新签到按钮状态
							setSignInStatus(isSignIn);
							
							// Records are appended, so pages pile up in the order they were
							// loaded; for page 1 the list was emptied before the request.
							JSONArray jsonArray=JSONUtil.getJSONArray(jsonContent, "jfjl");
							if (jsonArray != null) {
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, i);
									SignInModel model = new SignInModel();
									model.initWithJSONObject(jsonObject);
									listModels.add(model);
								}
							}
							listAdapter.notifyDataSetChanged();
							
							lastModifyDate = DateTimeUtil.getDateTime(DateTimeUtil.getNowDateTime());
							// Both headers are closed because the reply cannot tell which gesture,
							// if any, started the load.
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
						// The failed page is given back: a failed page 3 leaves iPageIndex at 2,
						// so the next pull-up asks for 3 again, while page 1 stays at 1.
						if (iPageIndex > 1) iPageIndex--;
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						MyApplication.showMsgInfo(response,"获取积分信息失败！");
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
					MyApplication.showMsgInfo("获取积分信息失败！");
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
	/**
	 * The left bar button closes the screen, the right one opens WebActivity on the page named
	 * "zfxz.html", and the sign-in button starts doSignIn.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		case R.id.btn_bar_right:
			bundle = new Bundle();
			bundle.putString("url", "zfxz.html");
			Intent intent=new Intent(SignIn.this, WebActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;	
		case R.id.btn_signin:			
			doSignIn();
			break;	
		default:
			break;
		}
	}
	//签到
	private void doSignIn() {
		// Sends only the user id to "jfqd"; offline it shows a toast and sends nothing.
		if(!NetworkHelper.checkNetWorkStatus()){
            MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
        }else{
        	// Shares proDialog with getData, so a dialog still shown for a pending load is reused.
        	if(proDialog == null) {
                proDialog = MessageHelper.showProgress(this, null, "正在签到...", false, true, R.drawable.loading);
            }
			
			RequestParams params = new RequestParams();	
			params.put("userid", MyApplication.getInstance().getUser_2().getUserid());	
			
			MyHttpRestClient.get("jfqd", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {	
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					// On success the button is disabled at once, then page 1 is reloaded, which
					// shows the new balance and records and sets the button again from the
					// server's state.
					if(MyApplication.success(response)) {
						//更新签到按钮状态
						setSignInStatus(true);						
						//重新提取签到数据
						getData(1);										
					}else{
						MyApplication.showMsgInfo(response,"签到失败！");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					// Unlike getData's handlers, no page index or refresh header is touched, since
					// sign-in does not load the list.
					MyApplication.showMsgInfo("签到失败！");
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					MyApplication.showMsgInfo(errorResponse);
				}
			});
        }		
	}
	/**
	 * true greys the button, labels it as signed in and disables it so a second sign-in cannot be
	 * sent; false restores the red, enabled button.
	 */
	private void setSignInStatus(boolean status){
		if(status){
			btn_signin.setBackgroundResource(R.drawable.bg_round_grey);
			btn_signin.setText("已签到");
			btn_signin.setTextColor(Color.parseColor("#919191"));
			btn_signin.setEnabled(false);
		}else{
			btn_signin.setBackgroundResource(R.drawable.bg_round_red_forpressed);
			btn_signin.setText("签到");
			btn_signin.setTextColor(Color.WHITE);
			btn_signin.setEnabled(true);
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
