// Stand-in for the LianLian payment SDK's PayOrder: the order handed to the payment app.
package com.obvilor.thirdpart.pay_utils;

/**
 * 支付订单：BaseHelper按字段名取值，空字段不参与签名和传送
 */
public class PayOrder {

	String busi_partner = "";	// 商户业务类型
	String no_order = "";	// 商户订单号
	String dt_order = "";	// 商户订单时间
	String name_goods = "";	// 商品名称
	String notify_url = "";	// 服务器异步通知地址
	String sign_type = "";	// 签名方式
	String valid_order = "";	// 订单有效期(分钟)
	String user_id = "";	// 商户用户编号
	String id_no = "";	// 身份证号
	String acct_name = "";	// 银行卡姓名
	String money_order = "";	// 交易金额
	String card_no = "";	// 银行卡号
	String no_agree = "";	// 签约协议号
	String risk_item = "";	// 风控参数
	String oid_partner = "";	// 商户编号
	String sign = "";	// 签名

	public void setBusi_partner(String busi_partner) {
		this.busi_partner = busi_partner;
	}

	public void setNo_order(String no_order) {
		this.no_order = no_order;
	}

	public void setDt_order(String dt_order) {
		this.dt_order = dt_order;
	}

	public void setName_goods(String name_goods) {
		this.name_goods = name_goods;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public void setValid_order(String valid_order) {
		this.valid_order = valid_order;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setId_no(String id_no) {
		this.id_no = id_no;
	}

	public void setAcct_name(String acct_name) {
		this.acct_name = acct_name;
	}

	public void setMoney_order(String money_order) {
		this.money_order = money_order;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public void setNo_agree(String no_agree) {
		this.no_agree = no_agree;
	}

	public void setRisk_item(String risk_item) {
		this.risk_item = risk_item;
	}

	public void setOid_partner(String oid_partner) {
		this.oid_partner = oid_partner;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
