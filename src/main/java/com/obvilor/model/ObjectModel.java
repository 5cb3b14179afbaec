/*
 * Maps one JSON object onto typed fields. initWithJSONObject reads eight of them under keys that
 * differ from the field names and parses status to an Integer. objectType is only ever set through
 * its setter, and getters and setters expose each field directly.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class ObjectModel {

	private String id;
	private String title;
	private String allAmount;
	private String rate;
	private String finishedPercent;
	private String months;
	/**
	 * Parsed from the "fShzt" string, so it holds a number only when that text is a valid decimal
	 * integer.
	 */
	private Integer status;
	private Integer objectType;
	private String unit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAllAmount() {
		return allAmount;
	}

	public void setAllAmount(String allAmount) {
		this.allAmount = allAmount;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getFinishedPercent() {
		return finishedPercent;
	}

	public void setFinishedPercent(String finishedPercent) {
		this.finishedPercent = finishedPercent;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getObjectType() {
		return objectType;
	}

	public void setObjectType(Integer objectType) {
		this.objectType = objectType;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void initWithJSONObject(JSONObject obj) {
		id = JSONUtil.getString(obj, "id");
		title = JSONUtil.getString(obj, "cTitle");
		allAmount = JSONUtil.getString(obj, "fJke");
		rate = JSONUtil.getString(obj, "fNlx");
		finishedPercent = JSONUtil.getString(obj, "fTzbl");
		months = JSONUtil.getString(obj, "fJkqx");
		// Integer.parseInt throws NumberFormatException when the text is null, empty or not a
		// decimal integer; for example, "2" gives 2 but "2.0" throws. In that case the fields
		// assigned above keep their new values and unit is not reached.
		status = Integer.parseInt(JSONUtil.getString(obj, "fShzt"));
		unit = JSONUtil.getString(obj, "qxlx");
	}
}
