/*
 * Holds seven string values copied from a JSON object under keys spelled exactly like the fields,
 * with plain getters and setters and no conversion or checks.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class InvestInfo1Model {

	private String hksj;
	private String mbsj;
	private String fHkcs;
	private String fZlx;
	private String fJkqx;
	private String fTze;
	private String bid;
	
	public String getHksj() {
		return hksj;
	}
	public void setHksj(String hksj) {
		this.hksj = hksj;
	}
	public String getMbsj() {
		return mbsj;
	}
	public void setMbsj(String mbsj) {
		this.mbsj = mbsj;
	}
	public String getfHkcs() {
		return fHkcs;
	}
	public void setfHkcs(String fHkcs) {
		this.fHkcs = fHkcs;
	}
	public String getfZlx() {
		return fZlx;
	}
	public void setfZlx(String fZlx) {
		this.fZlx = fZlx;
	}
	public String getfJkqx() {
		return fJkqx;
	}
	public void setfJkqx(String fJkqx) {
		this.fJkqx = fJkqx;
	}
	public String getfTze() {
		return fTze;
	}
	public void setfTze(String fTze) {
		this.fTze = fTze;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	
	/**
	 * Every field is reassigned on each call, so a reused instance keeps nothing from an earlier
	 * object. Accessor names follow the field spelling; for example, fHkcs is read by getfHkcs.
	 */
	public void initWithJSONObject(JSONObject obj){
		hksj = JSONUtil.getString(obj, "hksj");
		mbsj = JSONUtil.getString(obj, "mbsj");
		fHkcs = JSONUtil.getString(obj, "fHkcs");
		fZlx = JSONUtil.getString(obj, "fZlx");
		fJkqx = JSONUtil.getString(obj, "fJkqx");
		fTze = JSONUtil.getString(obj, "fTze");
		bid = JSONUtil.getString(obj, "bid");
	}
}
