package com.obvilor.model;

import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

/**
 * 自动投标的期限选项（zdtbpd 的 items）
 */
public class QXXZModel {

	private String month;	// 期限，选中的用","连成 cYf
	private String tips;	// 显示名称
	private String rate;	// 利率
	private String num;		// 排队人数
	private boolean sel;	// 是否选中

	public String getMonth() {
		return month;
	}
	public String getTips() {
		return tips;
	}
	public String getRate() {
		return rate;
	}
	public String getNum() {
		return num;
	}
	public boolean isSel() {
		return sel;
	}
	public void setSel(boolean sel) {
		this.sel = sel;
	}

	/**
	 * A null item (a bad array entry) reads as "" for every key through JSONUtil.
	 */
	public void initWithJSONObject(JSONObject obj){
		month = JSONUtil.getString(obj, "month");
		tips = JSONUtil.getString(obj, "tips");
		rate = JSONUtil.getString(obj, "rate");
		num = JSONUtil.getString(obj, "num");
	}
}
