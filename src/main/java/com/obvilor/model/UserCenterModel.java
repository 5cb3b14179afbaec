/*
 * Holds nine string values, filled from same-named JSON keys by initWithJSONObject and reset by
 * clear. Every field starts as the empty string, so the getters return "" rather than null both
 * before the first init and after clear.
 */
package com.obvilor.model;

import android.content.Context;

import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

public class UserCenterModel {

	private String fDjje = "";
	private String fDsje = "";
	private String fSjje = "";
	private String hqljsy = "";
	private String hqzje = "";
	private String username = "";
	private String zhze = "";
	private String zsy = "";
	private String ztje = "";

	public String getfDjje() {
		return fDjje;
	}

	public void setfDjje(String fDjje) {
		this.fDjje = fDjje;
	}

	public String getfDsje() {
		return fDsje;
	}

	public void setfDsje(String fDsje) {
		this.fDsje = fDsje;
	}

	public String getfSjje() {
		return fSjje;
	}

	public void setfSjje(String fSjje) {
		this.fSjje = fSjje;
	}

	public String getHqljsy() {
		return hqljsy;
	}

	public void setHqljsy(String hqljsy) {
		this.hqljsy = hqljsy;
	}

	public String getHqzje() {
		return hqzje;
	}

	public void setHqzje(String hqzje) {
		this.hqzje = hqzje;
	}

	public String getZhze() {
		return zhze;
	}

	public void setZhze(String zhze) {
		this.zhze = zhze;
	}

	public String getZsy() {
		return zsy;
	}

	public void setZsy(String zsy) {
		this.zsy = zsy;
	}

	public String getZtje() {
		return ztje;
	}

	public void setZtje(String ztje) {
		this.ztje = ztje;
	}

	/**
	 * The field is username in lower case, but its accessors are getUserName and setUserName and
	 * its JSON key is "username".
	 */
	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	/**
	 * Sets all nine fields back to "", the state a newly constructed instance has, so a later
	 * getter sees no earlier values.
	 */
	public void clear(Context context) {
		fDjje = "";
		fDsje = "";
		fSjje = "";
		hqljsy = "";
		hqzje = "";
		username = "";
		zhze = "";
		zsy = "";
		ztje = "";
	}

	public void initWithJSONObject(JSONObject obj) {
		fDjje = JSONUtil.getString(obj, "fDjje");
		fDsje = JSONUtil.getString(obj, "fDsje");
		fSjje = JSONUtil.getString(obj, "fSjje");
		hqljsy = JSONUtil.getString(obj, "hqljsy");
		hqzje = JSONUtil.getString(obj, "hqzje");
		username = JSONUtil.getString(obj, "username");
		zhze = JSONUtil.getString(obj, "zhze");
		zsy = JSONUtil.getString(obj, "zsy");
		ztje = JSONUtil.getString(obj, "ztje");
	}
}
