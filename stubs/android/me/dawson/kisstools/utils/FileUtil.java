// Stand-in for the KissTools library's FileUtil: SharedPreferences, resource ids and assets of the app.
package me.dawson.kisstools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvilor.util.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件模块：写入参数为(文件, 值, 键)，读取参数为(文件, 键)
 */
public class FileUtil {

	private static SharedPreferences getShared(String file) {
		return MyApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** 没有的键返回0 */
	public static int readSharedInteger(String file, String key) {
		return getShared(file).getInt(key, 0);
	}

	/** 没有的键返回0 */
	public static long readSharedLong(String file, String key) {
		return getShared(file).getLong(key, 0L);
	}

	/** 没有的键返回""，不返回null */
	public static String readSharedString(String file, String key) {
		return getShared(file).getString(key, "");
	}

	public static void writeShared(String file, int value, String key) {
		getShared(file).edit().putInt(key, value).commit();
	}

	public static void writeShared(String file, long value, String key) {
		getShared(file).edit().putLong(key, value).commit();
	}

	public static void writeShared(String file, String value, String key) {
		getShared(file).edit().putString(key, value).commit();
	}

	/**
	 * 按名字取资源id，如getResId("icon_bank_0_64", "drawable")
	 * 
	 * @return 没有这个资源时返回null
	 */
	public static Integer getResId(String name, String defType) {
		Context context = MyApplication.getInstance();
		int id = context.getResources().getIdentifier(name, defType, context.getPackageName());
		return id == 0 ? null : id;
	}

	/**
	 * 读取assets下的文本文件(UTF-8)
	 * 
	 * @return 读取失败时返回""
	 */
	public static String readFromAssets(String fileName) {
		InputStream in = null;
		try {
			in = MyApplication.getInstance().getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
