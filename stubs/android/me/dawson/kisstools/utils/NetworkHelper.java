// Stand-in for the KissTools library's NetworkHelper: the active network from ConnectivityManager.
package me.dawson.kisstools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvilor.util.MyApplication;

/**
 * 网络模块
 */
public class NetworkHelper {

	/** 手机已连入网络时返回true */
	public static boolean checkNetWorkStatus() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
