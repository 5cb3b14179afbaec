// Stand-in for the KissTools library's MsgToastUtil: a short Toast.
package me.dawson.kisstools.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息模块
 */
public class MsgToastUtil {

	public static void MsgBox(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
