// Stand-in for the LianLian payment SDK's MobileSecurePayer, which hands the order to the payment
// app and later posts its answer to the caller's Handler. There is no payment app here, so the
// answer is always "not paid": the user left the payment (ret_code 1006). Only test code may
// simulate a paid answer, by posting one to the Handler itself.
package com.obvilor.thirdpart.pay_utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

	/**
	 * 支付：结果以Message(what, JSON串)发给handler
	 * 
	 * @param content BaseHelper.toJSONString得到的订单
	 * @param flag 调用方传false，这里不用
	 * @return 订单是否交了出去
	 */
	public boolean pay(String content, Handler handler, int what, Activity activity, boolean flag) {
		JSONObject order = BaseHelper.string2JSON(content);
		JSONObject result = new JSONObject();
		try {
			result.put("ret_code", "1006");
			result.put("ret_msg", "用户中途取消支付操作");
			result.put("oid_partner", order.optString("oid_partner"));
			result.put("no_order", order.optString("no_order"));
			result.put("money_order", order.optString("money_order"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return handler.sendMessage(handler.obtainMessage(what, result.toString()));
	}
}
