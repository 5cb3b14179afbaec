/*
 * Holds one invited user's name, phone and time; phone starts out as an empty string.
 */
package com.obvilor.model;

/**
 * 邀请记录的一条（被邀请的用户）
 */
public class InvitationModel {

	private String user;		// 用户名
	private String phone = "";	// 手机号，空时不显示
	private String time;		// 时间

	public String getUser() {
		return user;
	}
	public String getPhone() {
		return phone;
	}
	public String getTime() {
		return time;
	}
}
