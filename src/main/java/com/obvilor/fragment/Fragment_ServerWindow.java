package com.obvilor.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obvilor.R;
import com.obvilor.activity.Login;
import com.obvilor.activity.MainActivity;
import com.obvilor.activity.News;
import com.obvilor.adapter.ServerWindowAdapter;
import com.obvilor.model.ServerWindowModel;
import com.obvilor.pulltorefreshview.PullToRefreshView;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.ArrayList;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.DeviceUtil;
import me.dawson.kisstools.utils.FileUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MessageHelper;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息中心
 */
public class Fragment_ServerWindow extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private ImageButton btn_bar_left;
	private TextView title, lbl_nolist, lbl_tabbar_0, lbl_tabbar_1, lbl_tabbar_2;
	private LinearLayout layout_tabbar_0, layout_tabbar_1, layout_tabbar_2;
	private ListView list;
	private ArrayList<ServerWindowModel> listModels;
	private ServerWindowAdapter listAdapter;

	private View view_tab_now, view_red_2, view_red_1;

	/** 分页页数 */
	private int iPageIndex = 0;
	/** 第1页请求（清空列表）的次数，之前发出的请求的回复不再加入列表 */
	private int iClearCount = 0;
	/** 列表上次更新时间 */
	private String lastModifyDate = "";

	/** 进度条 */
	private ProgressDialog proDialog = null;

	/** 移动显示位置 */
	public int showType;
	private Animation animation;
	/** 初始位置 */
	private int zero = 0;
	/** 1/3位置 */
	private int one;
	/** 2/3位置 */
	private int two;

	/** 消息时间戳,防止重复加载 */
	private long theNewDate = 0, theWebDate = 0;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_serverwindow, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化View
		initView();
		// 数据初始与加载
		loadData();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		title = (TextView) getActivity().findViewById(R.id.title);
		btn_bar_left = (ImageButton) getActivity().findViewById(R.id.btn_bar_left);

		lbl_tabbar_0 = (TextView) getActivity().findViewById(R.id.lbl_tabbar_0);
		lbl_tabbar_1 = (TextView) getActivity().findViewById(R.id.lbl_tabbar_1);
		lbl_tabbar_2 = (TextView) getActivity().findViewById(R.id.lbl_tabbar_2);
		lbl_nolist = (TextView) getActivity().findViewById(R.id.lbl_nolist);
		layout_tabbar_0 = (LinearLayout) getActivity().findViewById(R.id.layout_tabbar_0);
		layout_tabbar_1 = (LinearLayout) getActivity().findViewById(R.id.layout_tabbar_1);
		layout_tabbar_2 = (LinearLayout) getActivity().findViewById(R.id.layout_tabbar_2);
		view_tab_now = getActivity().findViewById(R.id.view_tab_now);

		view_red_2 = getActivity().findViewById(R.id.view_red_2);
		view_red_1 = getActivity().findViewById(R.id.view_red_1);

		list = (ListView) getActivity().findViewById(R.id.list);
		mPullToRefreshView = (PullToRefreshView) getActivity().findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// 数据列表
		listModels = new ArrayList<ServerWindowModel>();
		listAdapter = new ServerWindowAdapter(getActivity(), listModels);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);

		btn_bar_left.setOnClickListener(this);
		layout_tabbar_0.setOnClickListener(this);
		layout_tabbar_1.setOnClickListener(this);
		layout_tabbar_2.setOnClickListener(this);

		title.setText("我的消息");
	}

	/**
	 * 数据初始与加载
	 */
	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_menu);
		int displayWidth = DeviceUtil.getWidth_px();
		one = displayWidth / 3;
		two = one * 2;

		showType = 2;

		// 检查是否有新消息提示
		// 检测有没有新消息
		this.haveNewMyMessage();
		// 检测有没有系统消息
		this.haveNewWebMessage();

		if (MyApplication.getInstance().isNotice()) {
			MyApplication.getInstance().setNotice(false);
			if (MyApplication.getInstance().getNotice_SubType().equals("zxhd")) {
				setTab1Select();
			} else if (MyApplication.getInstance().getNotice_SubType().equals("gg")) {
				setTab2Select();
			} else if (MyApplication.getInstance().getNotice_SubType().equals("znx")) {
				setTab3Select();
			}
			// 如果从别处点过来
			if (!MyApplication.getInstance().getNotice_id().equals("")) {
				Intent intent = new Intent(getActivity(), News.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", MyApplication.getInstance().getNotice_id());
				bundle.putString("cTitle", MyApplication.getInstance().getNotice_Title());
				bundle.putString("tDate", MyApplication.getInstance().getNotice_Fdate());
				bundle.putString("type", MyApplication.getInstance().getNotice_SubType());
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}

		} else {
			// 个人消息标签，未登录时要求登录
			setTab3Select();
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(1, showType);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 请求发出时getData才把页数加1
		getData(iPageIndex + 1, showType);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		// 打开左侧栏目
		case R.id.btn_bar_left:
			((MainActivity) getActivity()).showContent();
			break;

		// 点击
		case R.id.layout_tabbar_0:
			setTab1Select();
			break;

		case R.id.layout_tabbar_1:
			setTab2Select();
			break;

		case R.id.layout_tabbar_2:
			setTab3Select();
			break;

		default:
			break;
		}
	}

	/** 点击第一栏 */
	public void setTab1Select() {
		layout_tabbar_0.setBackgroundResource(R.drawable.bg_select_white);
		layout_tabbar_1.setBackgroundResource(R.drawable.bg_select_gray);
		layout_tabbar_2.setBackgroundResource(R.drawable.bg_select_gray);

		lbl_tabbar_0.setTextColor(getActivity().getResources().getColor(R.color.tab_pressed));
		lbl_tabbar_1.setTextColor(Color.BLACK);
		lbl_tabbar_2.setTextColor(Color.BLACK);

		if (showType != 0) {
			if (showType == 1) {
				animation = new TranslateAnimation(one, zero, 0, 0);
			}
			if (showType == 2) {
				animation = new TranslateAnimation(two, zero, 0, 0);
			}
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(150);
			view_tab_now.startAnimation(animation);
			showType = 0;

		}

		// 开始加载数据
		getData(1, showType);
	}

	/** 点击第二栏 */
	public void setTab2Select() {
		layout_tabbar_0.setBackgroundResource(R.drawable.bg_select_gray);
		layout_tabbar_1.setBackgroundResource(R.drawable.bg_select_white);
		layout_tabbar_2.setBackgroundResource(R.drawable.bg_select_gray);

		lbl_tabbar_0.setTextColor(Color.BLACK);
		lbl_tabbar_1.setTextColor(getActivity().getResources().getColor(R.color.tab_pressed));
		lbl_tabbar_2.setTextColor(Color.BLACK);

		// 有新的系统消息传递
		if (view_red_1.getVisibility() == View.VISIBLE) {
			view_red_1.setVisibility(View.GONE);
			// 更新时间戳
			FileUtil.writeShared("obvilor_system", theWebDate, "myWebMessageDate");
		}

		if (showType != 1) {
			if (showType == 0) {
				animation = new TranslateAnimation(zero, one, 0, 0);
			}
			if (showType == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(150);
			view_tab_now.startAnimation(animation);
			showType = 1;
		}

		// 开始加载数据
		getData(1, showType);
	}

	/** 点击第三栏 */
	public void setTab3Select() {
		// 检测有没有登录
		if (!MyApplication.getInstance().getUser_2().isLogin()) {
			Intent intent = new Intent(getActivity(), Login.class);
			getActivity().startActivity(intent);
			MsgToastUtil.MsgBox(getActivity(), "请先登录！");
		}
		else {
			layout_tabbar_0.setBackgroundResource(R.drawable.bg_select_gray);
			layout_tabbar_1.setBackgroundResource(R.drawable.bg_select_gray);
			layout_tabbar_2.setBackgroundResource(R.drawable.bg_select_white);

			lbl_tabbar_0.setTextColor(Color.BLACK);
			lbl_tabbar_1.setTextColor(Color.BLACK);
			lbl_tabbar_2.setTextColor(getActivity().getResources().getColor(R.color.tab_pressed));

			// 检测是否有消息
			if (view_red_2.getVisibility() == View.VISIBLE) {
				view_red_2.setVisibility(View.GONE);
				// 更新时间戳
				FileUtil.writeShared("obvilor_system", theNewDate, "myNewMessageDate");
			}

			if (showType != 2) {
				if (showType == 0) {
					animation = new TranslateAnimation(zero, two, 0, 0);
				}
				if (showType == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(150);
				view_tab_now.startAnimation(animation);
				showType = 2;
			}

			// 开始加载数据
			getData(1, showType);
		}
	}

	/**
	 * 从服务器获取消息列表
	 * 
	 * @param iIndex
	 *            页数
	 * @param type
	 *            消息类型
	 */
	private void getData(int iIndex, int type) {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(getActivity(), "当前手机没有连入网络！");
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			iPageIndex = iIndex;
			if (iPageIndex == 1)
				listModels.clear();
			final int iClear = iPageIndex == 1 ? ++iClearCount : iClearCount;

			if (proDialog == null) {
				proDialog = MessageHelper.showProgress(getActivity(), null, "正在加载...", false, true, R.drawable.loading);
			}
			RequestParams params = new RequestParams();
			params.put("pageSize", 20);
			params.put("p", "" + iPageIndex);

			String sType = "";
			switch (type) {
			// 最新活动
			case 0:
				sType = "zxhd";
				break;

			// 公司公告
			case 1:
				sType = "gg";
				break;

			// 我的消息
			case 2:
				params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
				sType = "znx";
				break;

			default:
				break;
			}
			params.put("type", sType);

			MyHttpRestClient.get("getNews", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// 发出后列表又为别的标签或刷新清空过：丢弃这个回复
					if (iClear != iClearCount) {
						return;
					}
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}

					if (MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
						if (jsonContent != null) {
							JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "items");

							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, i);

									ServerWindowModel model = new ServerWindowModel();
									model.initWithJSONObject(jsonObject);
									// 添加type状态位，不同类实时传递时进行分支显示
									model.setType(type);

									listModels.add(model);
								}
							}
							listAdapter.notifyDataSetChanged();

							lastModifyDate = DateTimeUtil.getDateTime(DateTimeUtil.getNowDateTime());
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete("最近更新于：" + lastModifyDate);

							// 更改启动提示
							if (listModels.size() > 0) {
								mPullToRefreshView.setVisibility(View.VISIBLE);
								lbl_nolist.setVisibility(View.GONE);
							} else {
								mPullToRefreshView.setVisibility(View.GONE);
								lbl_nolist.setVisibility(View.VISIBLE);
							}
						}

					} else {
						if (iPageIndex > 1) iPageIndex--;
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						MyApplication.showMsgInfo(response, "加载消息列表出错！");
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

					MyApplication.showMsgInfo("加载消息列表出错！");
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

	/** 点击显示列表内容 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), News.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", listModels.get(position).getId());
		bundle.putString("cTitle", listModels.get(position).getTitle());
		bundle.putString("tDate", listModels.get(position).getDateTimeString());
		switch (showType) {
		// 最新活动
		case 0:
			bundle.putString("type", "zxhd");
			break;

		// 公司公告
		case 1:
			bundle.putString("type", "gg");
			break;

		// 我的消息
		case 2:
			bundle.putString("type", "znx");
			break;

		default:
			break;
		}
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/** 获取是否有新消息 */
	private void haveNewMyMessage() {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(getActivity(), "当前手机没有连入网络！");
		} else {
			// 如果没有登录，则不进行判断
			if (!MyApplication.getInstance().getUser_2().isLogin()) {

			} else {
				RequestParams params = new RequestParams();
				params.put("pageSize", 20);
				params.put("p", "1");
				params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
				params.put("type", "znx");

				MyHttpRestClient.get("getNews", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (MyApplication.success(response)) {
							JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
							if (jsonContent != null) {
								JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "items");

								if (jsonArray != null && jsonArray.length() > 0) {
									JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, 0);

									ServerWindowModel model = new ServerWindowModel();
									model.initWithJSONObject(jsonObject);

									// 获取本机时间戳
									long theLocalDate = FileUtil.readSharedLong("obvilor_system", "myNewMessageDate");

									// 如果本地没有时间戳或者新消息时间超过了本地消息时间戳，则显示新消息提示符
									if ((theLocalDate == 0) || model.getDatetime() > theLocalDate) {
										theNewDate = model.getDatetime();
										view_red_2.setVisibility(View.VISIBLE);
									} else {
										view_red_2.setVisibility(View.GONE);
									}

								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

					}
				});
			}
		}
	}

	/** 获取是否有新的系统消息 */
	private void haveNewWebMessage() {
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(getActivity(), "当前手机没有连入网络！");
		} else {
			// 如果没有登录，则不进行判断
			if (!MyApplication.getInstance().getUser_2().isLogin()) {

			} else {
				RequestParams params = new RequestParams();
				params.put("pageSize", 20);
				params.put("p", "1");
				params.put("userid", MyApplication.getInstance().getUser_2().getUserid());
				params.put("type", "gg");

				MyHttpRestClient.get("getNews", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (MyApplication.success(response)) {
							JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
							if (jsonContent != null) {
								JSONArray jsonArray = JSONUtil.getJSONArray(jsonContent, "items");

								if (jsonArray != null && jsonArray.length() > 0) {
									JSONObject jsonObject = JSONUtil.getJSONObject(jsonArray, 0);

									ServerWindowModel model = new ServerWindowModel();
									model.initWithJSONObject(jsonObject);

									// 获取本机时间戳
									long theLocalDate = FileUtil.readSharedLong("obvilor_system", "myWebMessageDate");

									// 如果本地没有时间戳或者新消息时间超过了本地消息时间戳，则显示新消息提示符
									if ((theLocalDate == 0) || model.getDatetime() > theLocalDate) {
										theWebDate = model.getDatetime();
										view_red_1.setVisibility(View.VISIBLE);
									} else {
										view_red_1.setVisibility(View.GONE);
									}
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

					}
				});
			}
		}
	}
}
