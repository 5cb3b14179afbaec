/*
 * Holds one funds-record entry filled from JSON. The time is stored once as millis and is only
 * formatted when getTimeFormat is called.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

/**
 * 资金记录的一条（zjjl 的项）
 */
public class FundsInfoModel {

	private String tips;		// 说明
	/**
	 * Boxed and null until initWithJSONObject runs, so getTimeFormat needs that call first.
	 */
	private Long datetime;		// 时间
	private String inout;		// "1" 收入, 其他 支出
	private String amount;		// 金额
	private String balance;		// 余额

	public String getTips() {
		return tips;
	}
	public String getTimeFormat() {
		// The output drops the seconds.
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(datetime), "yyyy-MM-dd HH:mm");
	}
	public String getInout() {
		return inout;
	}
	public String getAmount() {
		return amount;
	}
	public String getBalance() {
		return balance;
	}

	public void initWithJSONObject(JSONObject obj){
		tips = JSONUtil.getString(obj, "tips");
		// tDate is turned into millis once; getTimeFormat only formats.
		datetime = DateTimeUtil.getMillis(JSONUtil.getString(obj, "tDate"));
		inout = JSONUtil.getString(obj, "inout");
		amount = JSONUtil.getString(obj, "amount");
		balance = JSONUtil.getString(obj, "balance");
	}
}
