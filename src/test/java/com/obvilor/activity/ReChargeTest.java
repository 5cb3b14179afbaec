/*
 * Drives the recharge screens against the test server: the first-time ReChargeNewLL form,
 * ReChargeLL to a card already bound, the ReChargeFY web page, and the paged ReChange_List.
 * Payment answers reach a screen through its private createHandler field. payerAnswersPaid
 * dispatches a paid answer at once, and one test swaps that handler to capture the order the
 * screen sent. Each test logs a user in through TestApp first, because every screen reads the
 * logged-in user. Balances and account fields are then read back from the server to confirm what a
 * payment changed.
 */
package com.obvilor.activity;

import static com.obvilor.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.model.ReChangeListModel;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReChargeTest extends ServerTest {
	/**
	 * An account the server already knows, with real-name details and a bound card, so its screens
	 * skip the first-recharge setup.
	 */
	private static final String DEMO = "u10001";
	private static <T extends Activity> T start(Class<T> screen) {
		// Each screen is built through create, start and resume with an explicit intent naming its
		// own class.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** What the payment app answers once the user has paid (only tests make it answer so), delivered at once. */
	private static void payerAnswersPaid(Activity screen, String agreement) {
		// createHandler is private, so it is read by reflection, and dispatchMessage runs the
		// message synchronously on this thread instead of queuing it.
		Handler handler = ReflectionHelpers.getField(screen, "createHandler");
		// Message what 1 carries the JSON result. Its agreementno is the value the server later
		// stores as cNoagree.
		handler.dispatchMessage(handler.obtainMessage(1, "{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\",\"result_pay\":\"SUCCESS\",\"agreementno\":\""
				+ agreement + "\"}"));
	}

	@Test
	public void firstRechargeSetsUpAccountAndIsCreditedWhenPaid() throws Exception {
		// A fresh user has no real name yet, so ReChargeNewLL shows the first-recharge label and
		// asks for card, name, ID and a new pay password.
		String userid = server.addUser("zhaoliu", "123456", null, "13600136000", null, null, null);
		TestApp.login(server, userid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ReChargeNewLL pay = start(ReChargeNewLL.class);
		assertEquals("充值完成实名认证(充值金额将到您的帐户余额)", ((TextView) pay.findViewById(R.id.lbl_amount)).getText().toString());
		pay.findViewById(R.id.layout_bankname).performClick();
		Intent pick = shadowOf(pay).getNextStartedActivity();
		BankCard_List banks = Robolectric.buildActivity(BankCard_List.class, pick).setup().get();
		banks.findViewById(R.id.layout_bank_0).performClick();
		// receiveResult passes BankCard_List's result code and intent back to the pay screen's
		// onActivityResult, as returning from the picker would. The bank at row 0 shows as the
		// bank label.
		shadowOf(pay).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("中国工商银行", ((TextView) pay.findViewById(R.id.lbl_bank)).getText().toString());
		type(pay, R.id.txt_amount, "100");
		type(pay, R.id.txt_bankCardNo, "6222021234567890123");
		type(pay, R.id.txt_RealName, "赵六");
		type(pay, R.id.txt_IdCardNo, "330302199001011235");
		type(pay, R.id.txt_OldPass, "123456");
		type(pay, R.id.txt_NewPass, "666666");
		type(pay, R.id.txt_CfmPass, "666666");
		pay.findViewById(R.id.btn_rechange).performClick();
		// the payer stand-in answers unpaid at once; then the user pays
		TestApp.waitForToast("充值失败！用户中途取消支付操作.交易状态码：1006");
		// The first payment answer is a cancel with status 1006, and the balance must still read
		// 0.00 afterwards.
		assertEquals("0.00", server.balance(userid));
		payerAnswersPaid(pay, "2016081200001");
		// The paid answer also leaves message 4371 pending on MainActivity's handler, and the test
		// checks only that it is queued.
		assertTrue(main.handler.hasMessages(4371));
		TestApp.waitFor(() -> pay.isFinishing());
		assertEquals("恭喜，充值成功！", ShadowToast.getTextOfLatestToast());
		// Result code 1 tells the caller the recharge succeeded. The server fields then show the
		// amount credited and the form's name, card number and pay-password flag saved.
		assertEquals(1, shadowOf(pay).getResultCode());
		assertEquals("100.00", server.balance(userid));
		assertEquals("2016081200001", server.userValue(userid, "cNoagree"));
		assertEquals("赵六", server.userValue(userid, "cname"));
		assertEquals("6222021234567890123", server.userValue(userid, "cYhkh"));
		assertEquals("1", server.userValue(userid, "cZfmm"));
	}

	@Test
	public void checksThenUnpaidRechargeFails() throws Exception {
		TestApp.login(server, DEMO);
		final ReChargeNewLL pay = start(ReChargeNewLL.class);
		final TextView amount = (TextView) pay.findViewById(R.id.lbl_amount);
		// The label shows the available balance once the account has loaded, so the checks below
		// run against a fully loaded screen.
		TestApp.waitFor(() -> amount.getText().toString().equals("可用余额：" + server.balance(DEMO) + "元"));
		pay.findViewById(R.id.btn_rechange).performClick();
		assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
		// "1o0" contains a letter o, so it is rejected as an invalid amount rather than as a
		// missing one.
		type(pay, R.id.txt_amount, "1o0");
		pay.findViewById(R.id.btn_rechange).performClick();
		assertEquals("充值金额无效！", ShadowToast.getTextOfLatestToast());
		String before = server.balance(DEMO);
		type(pay, R.id.txt_amount, "100");
		pay.findViewById(R.id.btn_rechange).performClick();
		TestApp.waitForToast("充值失败！用户中途取消支付操作.交易状态码：1006");
		// After a failed payment the screen stays open so the user can try again, and the balance
		// is unchanged.
		assertFalse(pay.isFinishing());
		assertEquals(before, server.balance(DEMO));
	}

	@Test
	public void rechargeLLToTheBoundCard() throws Exception {
		TestApp.login(server, DEMO);
		Robolectric.buildActivity(MainActivity.class).setup();
		final ReChargeLL pay = start(ReChargeLL.class);
		assertEquals("中国工商银行(尾号3445)", ((TextView) pay.findViewById(R.id.lbl_bank)).getText().toString());
		// BigDecimal keeps the server's two decimals, so a balance of "12.30" plus 50 gives
		// "62.30" through toPlainString.
		BigDecimal before = new BigDecimal(server.balance(DEMO));
		type(pay, R.id.txt_amount, "50");
		pay.findViewById(R.id.btn_rechange).performClick();
		TestApp.waitForToast("充值失败！");
		payerAnswersPaid(pay, "2016081200002");
		TestApp.waitFor(() -> pay.isFinishing());
		assertEquals("恭喜，充值成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(pay).getResultCode());
		assertEquals(before.add(new BigDecimal("50")).toPlainString(), server.balance(DEMO));
	}

	@Test
	public void rechargeLLPaysTheAmountOrderedThoughTheFieldChangesMeanwhile() throws Exception {
		TestApp.login(server, DEMO);
		final ReChargeLL pay = start(ReChargeLL.class);
		// the payer stand-in's answer carries the order it was handed
		final String[] answer = new String[1];
		// The replacement handler records the answer's obj and returns true, so the screen never
		// acts on that answer.
		ReflectionHelpers.setField(pay, "createHandler", new Handler(Looper.getMainLooper(), m -> {
			answer[0] = (String) m.obj;
			return true;
		}));
		type(pay, R.id.txt_amount, "50");
		pay.findViewById(R.id.btn_rechange).performClick();
		// The field changes to 80 after the click, but money_order still says 50, so the amount is
		// read when the button is pressed.
		type(pay, R.id.txt_amount, "80");
		TestApp.waitFor(() -> answer[0] != null);
		assertEquals("50", new JSONObject(answer[0]).getString("money_order"));
	}

	@Test
	public void rechargeFYOpensThePageOfTheUser() throws Exception {
		TestApp.login(server, DEMO);
		ReChargeFY web = start(ReChargeFY.class);
		// The loaded address ends with the logged-in user's id.
		assertEquals("https://www.lender.example/m/#/czApp?userid=u10001",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		web.findViewById(R.id.btn_bar_right).performClick();
		assertEquals(ReChange_List.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rechargeRecordsArePaged() throws Exception {
		TestApp.login(server, DEMO);
		// Orders of 1 to 21 yuan are added. The list loads 20 rows a page, so page 1 is full and
		// page 2 holds the rest.
		for (int i = 1; i <= 21; i++)
			TestApp.call(server, "postPayOrd&userid=" + DEMO + "&je=" + i);
		final ReChange_List list = start(ReChange_List.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		TestApp.waitFor(() -> rows.getCount() == 20);
		ReChangeListModel newest = (ReChangeListModel) rows.getItemAtPosition(0);
		// Newest first, so row 0 is the pending 21-yuan order.
		assertEquals("待支付 连连支付 21.00", newest.getStatus() + " " + newest.getRechargeWay() + " " + newest.getAmount());
		// onFooterRefresh(null) runs the load-more path directly, without a drag.
		list.onFooterRefresh(null);
		// 22 rows means the 21 new orders plus one record the account already had, which shows as
		// a successful recharge in the last row.
		TestApp.waitFor(() -> rows.getCount() == 22);
		assertEquals("充值成功", ((ReChangeListModel) rows.getItemAtPosition(21)).getStatus());
	}

	@Test
	public void failedPullsOfRechargeRecords() throws Exception {
		TestApp.login(server, DEMO);
		for (int i = 1; i <= 21; i++)
			TestApp.call(server, "postPayOrd&userid=" + DEMO + "&je=" + i);
		// 22 is the total row count once page 2 has loaded, counted the same way as in
		// rechargeRecordsArePaged.
		RecordsTest.pullsFailThenPage2(start(ReChange_List.class), 22);
	}
}
