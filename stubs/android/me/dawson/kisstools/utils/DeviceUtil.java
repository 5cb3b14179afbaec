// Stand-in for the KissTools library's DeviceUtil: screen metrics and the soft keyboard.
package me.dawson.kisstools.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obvilor.util.MyApplication;

/**
 * 设备模块
 */
public class DeviceUtil {

	private static DisplayMetrics getMetrics() {
		return MyApplication.getInstance().getResources().getDisplayMetrics();
	}

	/** dp转为像素 */
	public static int dp2px(int dp) {
		return (int) (dp * getMetrics().density + 0.5f);
	}

	/** 屏幕宽度(像素) */
	public static int getWidth_px() {
		return getMetrics().widthPixels;
	}

	/** 收起输入框的软键盘 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
