// Stand-in for the Umeng push SDK's UmengRegistrar: the device token that PushAgent.enable keeps.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {

	static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	/** 设备的device_token，注册前为"" */
	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString("device_token", "");
	}
}
