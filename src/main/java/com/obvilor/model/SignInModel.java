/*
 * Stores one record read from JSON: three strings plus a "tDate" string converted to milliseconds,
 * which getTimeString renders down to the second.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class SignInModel {

	private String tips;
	private Long time;
	private String value;
	private String inout;
	
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public Long getTime() {
		return time;
	}
	public String getTimeString() {
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(time), "yyyy-MM-dd HH:mm:ss");
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getInout() {
		return inout;
	}
	public void setInout(String inout) {
		this.inout = inout;
	}
	
	/**
	 * Field names differ from the JSON keys: tips comes from "cBdsm", inout from "fJclx" and value
	 * from "fBdjf".
	 */
	public void initWithJSONObject(JSONObject obj){
		tips = JSONUtil.getString(obj, "cBdsm");
		time = DateTimeUtil.getMillis(JSONUtil.getString(obj, "tDate"));
		inout = JSONUtil.getString(obj, "fJclx");
		value = JSONUtil.getString(obj, "fBdjf");
	}
}
