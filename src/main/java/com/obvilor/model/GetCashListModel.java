/*
 * Holds one list entry read from a JSON object. initWithJSONObject copies five strings as they
 * arrive and turns the "time" string into epoch milliseconds. The three formatting getters render
 * that stored number back as text, and the setters let callers build or patch an entry without
 * JSON.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class GetCashListModel {

	private String bankName;
	private String amount;
	private String intoAccountAmount;
	private String serviceCharge;
	/**
	 * Holds the milliseconds that DateTimeUtil.getMillis returns for the "time" string; the three
	 * formatting getters read only this field.
	 */
	private Long datetime;
	private String status;
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amoutn) {
		this.amount = amoutn;
	}
	public String getIntoAccountAmount() {
		return intoAccountAmount;
	}
	public void setIntoAccountAmount(String intoAccountAmount) {
		this.intoAccountAmount = intoAccountAmount;
	}
	public String getServiceCharge() {
		return serviceCharge;
	}
	public void setServiceCharge(String serviceCharge) {
		this.serviceCharge = serviceCharge;
	}
	public Long getDateTime() {
		return datetime;
	}
	/**
	 * The three formatting getters differ only in the pattern string, so the date-time, date-only
	 * and time-only texts always describe the same stored instant.
	 */
	public String getDateTimeFormatDateTimeString() {
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(datetime), "yyyy-MM-dd HH:mm");
	}
	public String getDateTimeFormatDateString() {
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(datetime), "yyyy-MM-dd");
	}
	public String getDateTimeFormatTimeString() {
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(datetime), "HH:mm");
	}
	public void setDateTime(Long datetime) {
		this.datetime = datetime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Each call overwrites all six fields. bankName is read from the "bank" key and datetime from
	 * "time"; the other four use keys spelled like their fields.
	 */
	public void initWithJSONObject(JSONObject obj){
		bankName = JSONUtil.getString(obj, "bank");
    	amount = JSONUtil.getString(obj, "amount");
    	intoAccountAmount = JSONUtil.getString(obj, "intoAccountAmount");
    	serviceCharge = JSONUtil.getString(obj, "serviceCharge");
    	datetime = DateTimeUtil.getMillis(JSONUtil.getString(obj, "time"));
    	status = JSONUtil.getString(obj, "status");
	}
}
