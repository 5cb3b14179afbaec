// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: told of a notice the user taps.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/** 用户点击了通知 */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
