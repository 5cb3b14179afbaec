package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.JSONUtil;

import org.json.JSONObject;

/**
 * 消息中心的一条消息（getNews 的 items）
 */
public class ServerWindowModel {

	private String id;
	private String title;
	private long datetime;
	private String dateTimeString;
	private int type;	// 0 最新活动, 1 公司公告, 2 我的消息

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Epoch millis of tDate, compared with the stored last-seen time.
	 */
	public long getDatetime() {
		return datetime;
	}
	public String getDateTimeString() {
		return dateTimeString;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public void initWithJSONObject(JSONObject obj){
		id = JSONUtil.getString(obj, "id");
		title = JSONUtil.getString(obj, "cTitle");
		// tDate is kept as text for the News page and as millis for the new-message check.
		dateTimeString = JSONUtil.getString(obj, "tDate");
		datetime = DateTimeUtil.getMillis(dateTimeString);
	}
}
