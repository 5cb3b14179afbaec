/*
 * Application singleton holding app-wide state that other screens reach through getInstance: the
 * logged-in user, the account model, a fixed bank list, gesture-lock utilities and avatar image
 * options. onCreate fills all of these before any activity runs. It also registers a push-click
 * handler that stores the notification's fields and routes to the main activity. Static helpers
 * check server JSON replies and toast their messages, using the stored instance as context.
 */
package com.obvilor.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvilor.R;
import com.obvilor.activity.MainActivity;
import com.obvilor.lockpattern.LockPatternUtils;
import com.obvilor.model.BankModel;
import com.obvilor.model.UserCenterModel;
import com.obvilor.model.UserModel;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;

import me.dawson.kisstools.utils.MsgToastUtil;

import org.json.JSONObject;

/**
 * 全局：应用的Context、登录用户、银行列表、推送通知、手势密码
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate; before that, getInstance returns null and the static helpers have no
	 * context.
	 */
	private static MyApplication instance = null;

	private UserModel user_2;					// 登录用户
	private UserCenterModel userCenter;			// 用户资金
	private ArrayList<BankModel> bankList;		// 银行列表，下标即银行类型，对应图片icon_bank_<下标>_64
	private LockPatternUtils lockPatternUtils;	// 手势密码
	private DisplayImageOptions optionsHead;	// 头像

	/**
	 * 推送通知跳转参数
	 */
	private boolean notice = false;
	private int notice_Type = 0;			// 0产品，1消息
	private String notice_SubType = "";
	private String notice_id = "";
	private String notice_Title = "";
	private String notice_Fdate = "";

	private boolean showUnlockActivity = false;	// 手势解锁页是否正在显示
	private boolean haveMainActivity = false;	// 主页是否存在

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// The image loader is initialised here so later display calls, including those using
		// optionsHead, find it ready.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar)
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		initBankList();
		lockPatternUtils = new LockPatternUtils(this);
		userCenter = new UserCenterModel();
		user_2 = new UserModel();
		// 恢复上次登录的用户id
		user_2.loadInfoFromLocal();

		// 点击推送通知：记下跳转参数，主页已存在就直接跳转，否则启动主页
		PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// The opt getters fall back to 0 or an empty string for missing keys, so a partial
				// payload still sets every field.
				JSONObject extra = new JSONObject(msg.extra);
				notice_Type = extra.optInt("type");
				notice_SubType = extra.optString("subtype");
				notice_id = extra.optString("id");
				notice_Title = extra.optString("title");
				notice_Fdate = extra.optString("date");
				notice = true;
				// haveMainActivity, kept through setHaveMainActivity, says whether
				// MainActivity.instance can handle the jump now; otherwise the main activity is
				// started as a new task, since this context is not an activity.
				if (haveMainActivity) {
					MainActivity.instance.doAutoActivity();
				} else {
					startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		});
	}

	/** 银行顺序与图片icon_bank_0_64..icon_bank_12_64相同 */
	private void initBankList() {
		bankList = new ArrayList<BankModel>();
		bankList.add(new BankModel("中国工商银行", "95588"));
		bankList.add(new BankModel("中国农业银行", "95599"));
		bankList.add(new BankModel("中国银行", "95566"));
		bankList.add(new BankModel("中国建设银行", "95533"));
		bankList.add(new BankModel("交通银行", "95559"));
		bankList.add(new BankModel("招商银行", "95555"));
		bankList.add(new BankModel("中国光大银行", "95595"));
		bankList.add(new BankModel("中信银行", "95558"));
		bankList.add(new BankModel("兴业银行", "95561"));
		bankList.add(new BankModel("中国民生银行", "95568"));
		bankList.add(new BankModel("平安银行", "95511"));
		bankList.add(new BankModel("广发银行", "95508"));
		bankList.add(new BankModel("中国邮政储蓄银行", "95580"));
	}

	/** 请求成功：返回的status为"1" */
	public static boolean success(JSONObject response) {
		// A null reply counts as failure, and optString turns a numeric status into text, so both
		// 1 and "1" pass.
		return response != null && "1".equals(response.optString("status"));
	}

	/** 显示服务器返回的msg，没有时显示defaultMsg */
	public static void showMsgInfo(JSONObject response, String defaultMsg) {
		// A null reply, or a missing or empty msg, falls back to defaultMsg.
		String msg = response == null ? "" : response.optString("msg");
		showMsgInfo(msg.equals("") ? defaultMsg : msg);
	}

	public static void showMsgInfo(String msg) {
		// Uses the application instance as context, so it works without an activity, but only
		// after onCreate.
		MsgToastUtil.MsgBox(instance, msg);
	}

	/** 显示服务器返回的msg，没有时提示网络错误 */
	public static void showMsgInfo(JSONObject response) {
		showMsgInfo(response, "网络连接失败，请稍后再试！");
	}

	public UserModel getUser_2() {
		return user_2;
	}

	public UserCenterModel getUserCenter() {
		return userCenter;
	}

	public ArrayList<BankModel> getBankList() {
		return bankList;
	}

	public LockPatternUtils getLockPatternUtils() {
		return lockPatternUtils;
	}

	public DisplayImageOptions getOptionsHead() {
		return optionsHead;
	}

	public boolean isNotice() {
		return notice;
	}

	public void setNotice(boolean notice) {
		this.notice = notice;
	}

	public int getNotice_Type() {
		return notice_Type;
	}

	public String getNotice_SubType() {
		return notice_SubType;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public String getNotice_Title() {
		return notice_Title;
	}

	public String getNotice_Fdate() {
		return notice_Fdate;
	}

	public boolean isShowUnlockActivity() {
		return showUnlockActivity;
	}

	/**
	 * Read by ScreenBroadcastReceiver so it does not open the unlock screen twice.
	 */
	public void setShowUnlockActivity(boolean showUnlockActivity) {
		this.showUnlockActivity = showUnlockActivity;
	}

	public void setHaveMainActivity(boolean haveMainActivity) {
		this.haveMainActivity = haveMainActivity;
	}
}
