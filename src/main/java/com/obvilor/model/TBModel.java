/*
 * Keeps one record from JSON: man, amount and a "tDate" string turned into milliseconds, which the
 * getters split into separate date and time texts.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class TBModel {

	private String man;
	private String amount;
	private Long datetime;
	
	public String getMan() {
		return man;
	}
	public void setMan(String man) {
		this.man = man;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public Long getDatetime() {
		return datetime;
	}
	/**
	 * Unlike the other models, these two getters pass no pattern and leave the format to
	 * DateTimeUtil.getDate and getTime.
	 */
	public String getDateString() {
		return DateTimeUtil.getDate(DateTimeUtil.getDateFromMillis(datetime));
	}
	public String getTimeString() {
		return DateTimeUtil.getTime(DateTimeUtil.getDateFromMillis(datetime));
	}
	public void setDatetime(Long datetime) {
		this.datetime = datetime;
	}
	
	public void initWithJSONObject(JSONObject obj){
		man = JSONUtil.getString(obj, "cuser");
		amount = JSONUtil.getString(obj, "fTze");
		datetime = DateTimeUtil.getMillis(JSONUtil.getString(obj, "tDate"));
	}
}
