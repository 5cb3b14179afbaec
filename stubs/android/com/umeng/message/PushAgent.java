// Stand-in for the Umeng push SDK's PushAgent: registering makes the device token once, keeps it,
// and hands it to the callback. It keeps the handler for a tapped notice; no service pushes one here:
// a notice is delivered by handing it to that handler, as the service does on a tap.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {

	private static final String TAG = "PushAgent";

	private static PushAgent instance;

	private Context context;

	private UmengNotificationClickHandler clickHandler;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new PushAgent(context);
		return instance;
	}

	/** 统计应用启动 */
	public void onAppStart() {
		Log.d(TAG, "onAppStart " + context.getPackageName());
	}

	/** 开启推送：第一次生成device_token并保存，然后回调onRegistered */
	public void enable(IUmengRegisterCallback callback) {
		String token = UmengRegistrar.getRegistrationId(context);
		if (token.equals("")) {
			token = UUID.randomUUID().toString().replace("-", "");
			SharedPreferences prefs = UmengRegistrar.getPrefs(context);
			prefs.edit().putString("device_token", token).commit();
		}
		if (callback != null)
			callback.onRegistered(token);
	}

	/** 点击通知时调用的handler */
	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}
}
