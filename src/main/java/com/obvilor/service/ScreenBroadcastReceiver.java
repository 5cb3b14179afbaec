/*
 * Opens the gesture-password unlock screen when the device is unlocked and the app's conditions
 * for showing it hold.
 */
package com.obvilor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvilor.activity.GesturePwd_Unlock;
import com.obvilor.util.MyApplication;

import me.dawson.kisstools.utils.FileUtil;

/**
 * 监听手机屏幕解锁：已登录且开启了手势密码时，解锁后弹出手势密码验证
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only ACTION_USER_PRESENT, which is sent once the user gets past the keyguard, is
		// handled.
		if (!Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			return;
		}
		// Same test as MainActivity.getLogin before it opens the unlock screen.
		if (MyApplication.getInstance().getUser_2().isLogin()
				&& FileUtil.readSharedInteger("obvilor_system", "obvilor_ssmm") == 1
				&& MyApplication.getInstance().getLockPatternUtils().savedPatternExists()
				&& !MyApplication.getInstance().isShowUnlockActivity()) {
			// The last condition above keeps a second unlock screen from opening while one is
			// already shown.
			Intent unlock = new Intent(context, GesturePwd_Unlock.class);
			Bundle bundle = new Bundle();
			bundle.putInt("showType", 0);
			unlock.putExtras(bundle);
			// A receiver's context is not an activity, so starting one needs the new-task flag.
			unlock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(unlock);
		}
	}
}
