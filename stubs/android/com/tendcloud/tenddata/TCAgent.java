// Stand-in for the TalkingData analytics SDK's TCAgent: logs what it would report, records nothing,
// and gives the device a stable id.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class TCAgent {

	private static final String TAG = "TCAgent";

	/** 页面开始(统计时长) */
	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	/** 页面结束(统计时长) */
	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	/** 自定义事件 */
	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	/** 设备id：第一次调用时生成并保存，以后不变 */
	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("tcagent", Context.MODE_PRIVATE);
		String deviceId = prefs.getString("device_id", "");
		if (deviceId.equals("")) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("device_id", deviceId).commit();
		}
		return deviceId;
	}
}
