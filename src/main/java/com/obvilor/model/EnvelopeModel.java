/*
 * Holds one red-envelope list entry, filled from a JSON object by initWithJSONObject. The two
 * dates are turned into epoch millis, and the status text is turned into an int.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

/**
 * 红包列表的一条（hblb 的项）
 */
public class EnvelopeModel {

	private String tips1;
	private String amount;		// 金额
	private String tips2;
	private long beginDate;		// 开始时间
	private long endDate;		// 结束时间
	private int status;			// 0 可用, 1/2 已使用

	public String getTips1() {
		return tips1;
	}
	public String getAmount() {
		return amount;
	}
	public String getTips2() {
		return tips2;
	}
	public long getBeginDate() {
		return beginDate;
	}
	public long getEndDate() {
		return endDate;
	}
	public int getStatus() {
		return status;
	}

	public void initWithJSONObject(JSONObject obj){
		tips1 = JSONUtil.getString(obj, "tips1");
		amount = JSONUtil.getString(obj, "amount");
		tips2 = JSONUtil.getString(obj, "tips2");
		// Both dates come as "yyyy-MM-dd HH:mm:ss" and are kept as millis.
		beginDate = DateTimeUtil.getMillis(JSONUtil.getString(obj, "beginDate"));
		endDate = DateTimeUtil.getMillis(JSONUtil.getString(obj, "endDate"));
		// status must be integer text; otherwise Integer.parseInt throws NumberFormatException,
		// after the earlier fields have already been set.
		status = Integer.parseInt(JSONUtil.getString(obj, "status"));
	}
}
