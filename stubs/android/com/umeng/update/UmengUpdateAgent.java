// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update service here, so the
// installed version is the latest and every check reports "no update" (status 1).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

import me.dawson.kisstools.utils.SystemUtil;

public class UmengUpdateAgent {

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	/** 有更新时是否自动弹框(这里从不报告更新，只记下) */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** 检查更新：最新版本就是已安装的版本，报告没有更新(1)，不弹框 */
	public static void update(Context context) {
		if (updateListener != null)
			updateListener.onUpdateReturned(1, new UpdateResponse(SystemUtil.GetSystemVersionName(context)));
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + updateInfo.version)
				.setPositiveButton("确定", null)
				.show();
	}
}
