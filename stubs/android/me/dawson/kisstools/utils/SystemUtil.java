// Stand-in for the KissTools library's SystemUtil: the app's version from PackageManager.
package me.dawson.kisstools.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 系统模块
 */
public class SystemUtil {

	/** 本应用的versionName，读不到时返回"" */
	public static String GetSystemVersionName(Context context) {
		try {
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
