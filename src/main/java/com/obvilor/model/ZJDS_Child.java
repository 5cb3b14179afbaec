/*
 * Holds one dated entry with its title, amount and interest as strings and its time as epoch
 * milliseconds. Whether the time comes from the constructor, a setter or initWithJSONObject,
 * string times are parsed to a Date and then to millis. The year, month and formatted getters
 * convert the millis back through DateTimeUtil.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class ZJDS_Child {
	private String tips;		// 标题
	private String amount; 		// 金额
	private String interest;	// 利息
	private Long time; 			// 时间

	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getInterest() {
		return interest;
	}
	public void setInterest(String interest) {
		this.interest = interest;
	}
	public Long getTime() {
		return time;
	}
	public int getYear(){
		return DateTimeUtil.getYear(DateTimeUtil.getDateFromMillis(time));
	}
	public int getMonth(){
		return DateTimeUtil.getMonth(DateTimeUtil.getDateFromMillis(time));
	}
	public String getTimeFormatString(){
		// Formats to the minute, while ZJDS_Group formats only year and month.
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(time), "yyyy-MM-dd HH:mm");
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public void setTime(String time){
		this.time = DateTimeUtil.getMillis(DateTimeUtil.getDate(time));
	}
	public ZJDS_Child(String tips, String amount, String interest, Long time) {
		super();
		this.tips = tips;
		this.amount = amount;
		this.interest = interest;
		this.time = time;
	}
	
	public ZJDS_Child(){}
	
	public void initWithJSONObject(JSONObject jsonObject){
		tips = JSONUtil.getString(jsonObject, "cTitle");
		amount = JSONUtil.getString(jsonObject, "fTze");
		interest = JSONUtil.getString(jsonObject, "fYlixi");
		// Parsed the same way as setTime(String), so both paths store milliseconds.
		time = DateTimeUtil.getMillis(DateTimeUtil.getDate(JSONUtil.getString(jsonObject, "tYhksj")));
	}
	
	
}
