// Stand-in for the LianLian payment SDK's BaseHelper: the sign source of an order and JSON both ways.
package com.obvilor.thirdpart.pay_utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class BaseHelper {

	/** 订单中不为空的字段，按字段名排序 */
	private static Map<String, String> getParams(PayOrder order) {
		Map<String, String> params = new TreeMap<String, String>();
		for (Field field : PayOrder.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
				continue;
			try {
				Object value = field.get(order);
				if (value != null && !value.toString().equals(""))
					params.put(field.getName(), value.toString());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return params;
	}

	/**
	 * 待签名串：不为空的字段(sign除外)按字段名排序，以k=v&k=v连接
	 */
	public static String sortParam(PayOrder order) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> e : getParams(order).entrySet()) {
			if (e.getKey().equals("sign"))
				continue;
			if (content.length() > 0)
				content.append('&');
			content.append(e.getKey()).append('=').append(e.getValue());
		}
		return content.toString();
	}

	/** 订单转为JSON串(含sign)，交给支付 */
	public static String toJSONString(PayOrder order) {
		return new JSONObject(getParams(order)).toString();
	}

	/** 字符串转为JSONObject，不是JSON时返回空对象，不返回null */
	public static JSONObject string2JSON(String str) {
		if (str == null)
			return new JSONObject();
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
