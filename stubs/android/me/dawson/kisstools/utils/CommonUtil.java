// Stand-in for the KissTools library's CommonUtil: mobile number check and masking.
package me.dawson.kisstools.utils;

import java.util.regex.Pattern;

/**
 * 常用模块
 */
public class CommonUtil {

	// 大陆手机号：1开头，第二位3-9，共11位
	private static final Pattern HANDSET = Pattern.compile("^1[3-9]\\d{9}$");

	/** 是否手机号码 */
	public static boolean isHandset(String phone) {
		return phone != null && HANDSET.matcher(phone).matches();
	}

	/** 隐藏手机号中间四位，如13812345678变为138****5678；不足11位的原样返回 */
	public static String HidePhone(String phone) {
		if (phone == null || phone.length() < 11)
			return phone;
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}
