// Stand-in for the TalkingData ad-tracking SDK's TalkingDataAppCpa: logs what it would report,
// records nothing.
package com.tendcloud.appcpa;

import android.util.Log;

public class TalkingDataAppCpa {

	private static final String TAG = "TalkingDataAppCpa";

	/** 登录 */
	public static void onLogin(String userId) {
		Log.d(TAG, "onLogin " + userId);
	}

	/** 注册 */
	public static void onRegister(String userId) {
		Log.d(TAG, "onRegister " + userId);
	}

	/** 实名认证 */
	public static void onCustEvent1() {
		Log.d(TAG, "onCustEvent1");
	}

	/** 绑卡 */
	public static void onCustEvent2() {
		Log.d(TAG, "onCustEvent2");
	}

	/** 充值 */
	public static void onCustEvent3() {
		Log.d(TAG, "onCustEvent3");
	}
}
