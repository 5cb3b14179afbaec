/*
 * Holds a bank's name and service phone number, joined for display by getNameTel.
 */
package com.obvilor.model;

/** 银行：名称和客服电话 */
public class BankModel {
	private String name;	// 银行名称，与服务器的开户银行名称相同
	private String tel;		// 客服电话

	public BankModel(String name, String tel) {
		super();
		this.name = name;
		this.tel = tel;
	}
	public String getName() {
		return name;
	}
	/** 按钮上显示的"名称：电话" */
	public String getNameTel() {
		// For example, name A and tel 123 give "A：123" with a full-width colon.
		return name + "：" + tel;
	}
	public String getTel() {
		return tel;
	}
}
