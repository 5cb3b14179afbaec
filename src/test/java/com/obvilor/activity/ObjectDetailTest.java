/*
 * Tests the loan detail screen. It checks the screen opened from the main screen's invest tab, the
 * product figures and page, the buy panel with its computed earnings, app-side checks and server
 * refusals, the recharge prompt for a low balance, and a sold-out product. open and buy each block
 * until the asynchronous reply they depend on has changed the screen.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Loan detail and buying. */
@RunWith(RobolectricTestRunner.class)
public class ObjectDetailTest extends ServerTest {
	/** Opens the detail as TZ_Info's list does and waits for BInfo. */
	private ObjectDetail open(Intent intent) throws Exception {
		final ObjectDetail detail = Robolectric.buildActivity(ObjectDetail.class, intent).setup().get();
		// The right-hand label stays empty until the product-info reply fills it, which marks the
		// load as done.
		TestApp.waitFor(() -> text(detail, R.id.lbl_View1_Right).length() > 0);
		return detail;
	}

	private static String text(ObjectDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static void type(ObjectDetail detail, String amount, String password) {
		((EditText) detail.findViewById(R.id.txt_amount)).setText(amount);
		((EditText) detail.findViewById(R.id.txt_pwd)).setText(password);
	}

	/** Clicks buy and waits for tbxx's answer: the panel or the recharge prompt. */
	private static void buy(final ObjectDetail detail) throws Exception {
		detail.findViewById(R.id.btn_buy).performClick();
		// Either the buy panel or the recharge prompt shows, depending on whether the balance
		// suffices.
		TestApp.waitFor(() -> detail.findViewById(R.id.layout_tz_ok).getVisibility() == View.VISIBLE
				|| detail.findViewById(R.id.layout_alert).getVisibility() == View.VISIBLE);
	}

	@Test
	public void buysTheInvestTabsProduct() throws Exception {
		String user = server.addUser("lisi", "123456", "666666", "13900139001", "李四", "330102199001011234", "20000");
		TestApp.login(server, user);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup terms = (ViewGroup) main.findViewById(R.id.layout_View2_Button1);
		// The term buttons are added only after the product lists load, so the test waits before
		// tapping the first product of the second row.
		TestApp.waitFor(() -> terms.getChildCount() > 0);
		((ViewGroup) main.findViewById(R.id.layout_View2_Button2)).getChildAt(0).performClick();
		ObjectDetail detail = open(shadowOf(main).getNextStartedActivity());

		assertEquals("8.00%", text(detail, R.id.lbl_View1_lilv));
		assertEquals("短期灵活", text(detail, R.id.lbl_View1_Right));
		assertEquals("已有6人投资", text(detail, R.id.lbl_View1_Number));
		assertEquals("http://www.lender.example/m/?t=app#/prodetail2/1002",
				shadowOf((WebView) detail.findViewById(R.id.web_object)).getLastLoadedUrl());

		buy(detail);
		// The buy panel shows the user's balance from the reply, here the 20000 the user was
		// created with.
		assertEquals("20000.00", text(detail, R.id.lbl_balance));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lbl_tips).getVisibility());
		type(detail, "1000", "666666");
		// The expected earnings are recomputed from the typed amount: 1000 at 8.00% gives 6.67.
		assertEquals("6.67", text(detail, R.id.lbl_getamount));
		detail.findViewById(R.id.btn_ok).performClick();
		TestApp.waitForToast("购买成功！");
		assertTrue(detail.isFinishing());
		// the trade password goes in a form body, not in the URL
		assertTrue(server.requests().contains("POST q=tb"));
		// the new-user red packet of 20 comes back with the first investment
		assertEquals("19020.00", server.balance(user));
		// The product starts with 38000 left, as the next test shows, so 1000 bought leaves
		// 37000.00.
		assertEquals("37000.00", server.remaining("1002"));
	}

	@Test
	public void appChecksAndServerRefusalsShowAsMessages() throws Exception {
		TestApp.login(server, "u10001");
		ObjectDetail detail = open(new Intent().putExtra("id", "1002").putExtra("type", "dqcp"));
		buy(detail);
		// Each case fails for one reason: 40000 exceeds the 38000 left in the product, 30000
		// exceeds this user's 15061.66 available, and 20 is below the minimum of 50.
		String[][] cases = { { "", "", "请输入投资金额！" }, { "40000", "888888", "投资金额不能大于当前可投资金额！" },
				{ "30000", "888888", "投资金额不能大于当前可用余额！" }, { "100", "", "请输入交易密码！" },
				{ "100", "123456", "交易密码错误！" }, { "20", "888888", "投资金额不能少于50元！" } };
		for (String[] c : cases) {
			type(detail, c[0], c[1]);
			detail.findViewById(R.id.btn_ok).performClick();
			TestApp.waitForToast(c[2]);
		}
		// The amount left is unchanged, which shows that none of the refused attempts bought
		// anything.
		assertEquals("38000.00", server.remaining("1002"));
	}

	@Test
	public void lowBalanceAsksForRechargeAndSoldOutOffersAutoTender() throws Exception {
		// A balance of 5 is too little for the new-user product, so buying brings up the recharge
		// prompt instead of the panel.
		TestApp.login(server, server.addUser("newbie", "123456", "888888", "13900139000", null, null, "5"));
		ObjectDetail detail = open(new Intent().putExtra("id", "3001").putExtra("type", "xsb"));
		buy(detail);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_alert).getVisibility());
		detail.findViewById(R.id.btn_alert_submit).performClick();
		assertEquals(ReChargeNewLL.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		detail = open(new Intent().putExtra("id", "1001").putExtra("type", "dqcp"));
		// Product 1001 is sold out: the sold-out layout shows and the buy button is hidden,
		// leaving auto-tender as the only action.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_View1_Exist).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_buy).getVisibility());
		detail.findViewById(R.id.btn_auto).performClick();
		assertEquals(AutoTender.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
