/*
 * Month-level heading for a list of entries: it holds a time in milliseconds, derives the year,
 * the month and a year-month label from it, and stores a child count that only its setter changes.
 */
package com.obvilor.model;

import me.dawson.kisstools.utils.DateTimeUtil;

public class ZJDS_Group {
	private Long time; 	// 时间
	private int childNum; // 子类item数量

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
		return DateTimeUtil.format(DateTimeUtil.getDateFromMillis(time), "yyyy年MM月");
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public void setTime(String time){
		this.time = DateTimeUtil.getMillis(DateTimeUtil.getDate(time));
	}
	public int getChildNum() {
		return childNum;
	}
	public void setChildNum(int childNum) {
		this.childNum = childNum;
	}
	
}
