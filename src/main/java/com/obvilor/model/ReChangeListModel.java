/*
 * Holds one list entry read from a JSON object: three strings copied as they come and a "time"
 * string converted to epoch milliseconds. The three formatting getters turn those milliseconds
 * back into text using different patterns.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class ReChangeListModel {

	private String status;
	private String rechargeWay;
	private String amount;
	private Long datetime;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRechargeWay() {
		return rechargeWay;
	}
	public void setRechargeWay(String rechargeWay) {
		this.rechargeWay = rechargeWay;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	/**
	 * The accessors here are spelled getDatetime and setDatetime, while the formatting getters use
	 * the DateTime spelling.
	 */
	public Long getDatetime() {
		return datetime;
	}
	public String getDateTimeFormatDateTimeString() {
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(datetime), "yyyy-MM-dd HH:mm");
	}
	public String getDateTimeFormatDateString() {
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(datetime), "yyyy-MM-dd");
	}
	public String getDateTimeFormatTimeString() {
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(datetime), "HH:mm");
	}
	public void setDatetime(Long datetime) {
		this.datetime = datetime;
	}
	/**
	 * Reassigns all four fields on each call, reading datetime from the "time" key through
	 * DateTimeUtil.getMillis.
	 */
	public void initWithJSONObject(JSONObject obj){
		status = JSONUtil.getString(obj, "status");
		rechargeWay = JSONUtil.getString(obj, "rechargeWay");
		amount = JSONUtil.getString(obj, "amount");
		datetime = DateTimeUtil.getMillis(JSONUtil.getString(obj, "time"));
	}
}
