/*
 * Carries six string values taken from a JSON object under keys spelled exactly like the fields.
 * tDate stays a string here, unlike the models that convert their time keys to milliseconds.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class InvestInfo2Model {

	private String fBxje;
	private String fLx;
	private String cXmlx;
	private String fBdje;
	private String tDate;
	private String fTs;
	public String getfBxje() {
		return fBxje;
	}
	public void setfBxje(String fBxje) {
		this.fBxje = fBxje;
	}
	public String getfLx() {
		return fLx;
	}
	public void setfLx(String fLx) {
		this.fLx = fLx;
	}
	public String getcXmlx() {
		return cXmlx;
	}
	public void setcXmlx(String cXmlx) {
		this.cXmlx = cXmlx;
	}
	public String getfBdje() {
		return fBdje;
	}
	public void setfBdje(String fBdje) {
		this.fBdje = fBdje;
	}
	public String gettDate() {
		return tDate;
	}
	public void settDate(String tDate) {
		this.tDate = tDate;
	}
	public String getfTs() {
		return fTs;
	}
	public void setfTs(String fTs) {
		this.fTs = fTs;
	}
	/**
	 * Reassigns all six fields on every call. Accessors keep the field spelling, so tDate is read
	 * by gettDate and cXmlx by getcXmlx.
	 */
	public void initWithJSONObject(JSONObject obj){
		fBxje = JSONUtil.getString(obj, "fBxje");
		fLx = JSONUtil.getString(obj, "fLx");
		cXmlx = JSONUtil.getString(obj, "cXmlx");
		fBdje = JSONUtil.getString(obj, "fBdje");
		tDate = JSONUtil.getString(obj, "tDate");
		fTs = JSONUtil.getString(obj, "fTs");
	}
}
