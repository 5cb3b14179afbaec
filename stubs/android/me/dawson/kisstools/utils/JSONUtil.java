// Stand-in for the KissTools library's JSONUtil: null-safe reads over org.json.
package me.dawson.kisstools.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON模块：取对象、数组时没有或类型不对返回null，取字符串时不返回null
 */
public class JSONUtil {

	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json == null)
			return null;
		return json.optJSONObject(key);
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		if (array == null)
			return null;
		return array.optJSONObject(index);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		if (json == null)
			return null;
		return json.optJSONArray(key);
	}

	/**
	 * 没有的键或null值返回""，数字返回其文本，如100.5返回"100.5"
	 */
	public static String getString(JSONObject json, String key) {
		if (json == null)
			return "";
		Object value = json.opt(key);
		if (value == null || value == JSONObject.NULL)
			return "";
		return value.toString();
	}

	/** 字符串不是JSON数组时返回null */
	public static JSONArray parseArray(String text) {
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
