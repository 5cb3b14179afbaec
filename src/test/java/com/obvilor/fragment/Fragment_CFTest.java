/*
 * Robolectric tests of the account tab that MainActivity shows after its account tab item is
 * clicked. Each test logs a user in on the stub server, opens the tab and waits for the user name
 * to load. It then clicks rows and buttons and reads the intent each click starts from the
 * activity shadow. The tests cover the demo user's totals, the refresh that MainActivity's handler
 * does on message 4371, and the withdraw checks that send a user to the first missing step. They
 * also cover the prompts for a user with no balance or no recharge.
 */
package com.obvilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.activity.AuthenTication;
import com.obvilor.activity.AutoTender;
import com.obvilor.activity.BankCard_Add;
import com.obvilor.activity.BindingPhone;
import com.obvilor.activity.Envelope;
import com.obvilor.activity.FundsInfo;
import com.obvilor.activity.GetCash;
import com.obvilor.activity.MainActivity;
import com.obvilor.activity.Modify_PWD;
import com.obvilor.activity.MyAssets;
import com.obvilor.activity.MyBalance;
import com.obvilor.activity.MyInvest1;
import com.obvilor.activity.MyInvest2;
import com.obvilor.activity.MyUserInfo;
import com.obvilor.activity.ReChargeNewLL;
import com.obvilor.activity.SignIn;
import com.obvilor.activity.TZ_Info;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Fragment_CFTest extends ServerTest {
	/**
	 * Set by openAccountTab and read by text and click, so every test calls openAccountTab first.
	 */
	private MainActivity main;

	/** Logs userid in, starts MainActivity and clicks the account tab; waits for the user's name. */
	private void openAccountTab(String userid) throws Exception {
		TestApp.login(server, userid);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_tabbar_cf).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView t = (TextView) main.findViewById(R.id.account_profile_username);
				// The fragment's view may not exist yet, so a missing TextView counts as not
				// loaded instead of throwing.
				return t != null && t.getText().length() > 0;
			}
		});
		// Drains the activities started while opening the tab, so click returns only the one its
		// own tap starts.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the activity it started. */
	private Intent click(int id) {
		main.findViewById(id).performClick();
		// Returns null when the tap starts nothing, which the no-balance test relies on.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertStarts(Class<?> screen, Intent next) {
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	@Test
	public void accountTabShowsTotalsOpensItsScreensAndRefreshesOn4371() throws Exception {
		// demo: 20000 recharged, 5000 in 温商宝3月期 (10%) with a 20 red packet back, the first of three
		// installments (41.66) paid
		openAccountTab("u10001");
		assertEquals("demo", text(R.id.account_profile_username));
		// The balance is 20000 + 20 + 41.66 − 5000 = 15061.66, still to collect is 5000 + 41.66 +
		// 41.68 = 5083.34, the total is 15061.66 + 5083.34 = 20145.00 and earnings are 20 + 41.66
		// = 61.66.
		assertEquals("20145.00", text(R.id.account_total_money));
		assertEquals("15061.66", text(R.id.account_available_balance));
		assertEquals("5000.00", text(R.id.account_asset));
		assertEquals("61.66", text(R.id.account_sum));
		assertEquals("5083.34", text(R.id.account_fixed));

		// rows and screens are parallel arrays: each index pairs a row with the screen it opens,
		// so a new row needs its screen at the same position.
		int[] rows = { R.id.account_profile, R.id.layout_title1, R.id.layout_title2, R.id.layout_title3, R.id.layout_title4,
				R.id.layout_title5, R.id.layout_title6, R.id.account_detail, R.id.account_record, R.id.account_test,
				R.id.account_packet, R.id.btn_ReCharge };
		Class<?>[] screens = { MyUserInfo.class, MyAssets.class, MyInvest1.class, FundsInfo.class, MyBalance.class,
				MyInvest2.class, MyInvest1.class, FundsInfo.class, MyInvest1.class, SignIn.class, Envelope.class,
				ReChargeNewLL.class };
		for (int i = 0; i < rows.length; i++)
			assertStarts(screens[i], click(rows[i]));
		// Auto tender and withdraw both pass the available balance as a double extra named
		// myBalance.
		Intent auto = click(R.id.account_auto);
		assertStarts(AutoTender.class, auto);
		assertEquals(15061.66, auto.getDoubleExtra("myBalance", 0), 0.001);
		Intent cash = click(R.id.btn_Withdrawal);
		assertStarts(GetCash.class, cash);
		assertEquals(15061.66, cash.getDoubleExtra("myBalance", 0), 0.001);

		// a purchase elsewhere, then the message the money screens send
		TestApp.call(server, "tb&id=1002&userid=u10001&amount=1000&password=888888");
		main.handler.sendEmptyMessage(4371);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.account_available_balance).equals("14061.66");
			}
		});
		assertEquals("6000.00", text(R.id.account_asset));
	}

	@Test
	public void withdrawChecksPhoneNameTradePasswordCardInTurn() throws Exception {
		// Each user adds one more of the values the withdraw checks need: wa01 has none, wa02 adds
		// a phone, wa03 a name and ID number and wa04 a trade password, and none has a card yet.
		String[] ids = { server.addUser("wa01", "123456", null, null, null, null, "100"),
				server.addUser("wa02", "123456", null, "13900000002", null, null, "100"),
				server.addUser("wa03", "123456", null, "13900000003", "李四", "110105194912310037", "100"),
				server.addUser("wa04", "123456", "666666", "13900000004", "王五", "110105194912310045", "100") };
		openAccountTab(ids[0]);
		Class<?>[] screens = { BindingPhone.class, AuthenTication.class, Modify_PWD.class, BankCard_Add.class };
		String[] toasts = { "你还没有绑定手机号码，请先绑定手机！", "你还没有通过实名认证，请先进行实名认证！", "你还没有设置交易密码，请先设置交易密码！",
				"你还没有绑定银行卡，请先绑定你的银行卡！" };
		// The tab opened for ids[0] is reused; logging the next user in on the server is enough
		// for the click to see that user, and each click must open the screen and show the toast
		// for the first missing step.
		for (int i = 0; i < ids.length; i++) {
			TestApp.login(server, ids[i]);
			assertStarts(screens[i], click(R.id.btn_Withdrawal));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// With a card set, wa04 passes all four checks and withdraw opens GetCash.
		server.setCard(ids[3], "6222020200112233446", "中国工商银行", "杭州西湖支行", "浙江省", "杭州市");
		TestApp.login(server, ids[3]);
		assertStarts(GetCash.class, click(R.id.btn_Withdrawal));
	}

	@Test
	public void noBalancePromptsRechargeAndNewUserPromptOpensXsb() throws Exception {
		String id = server.addUser("nb01", "123456", null, "13900000009", null, null, null);
		openAccountTab(id);
		// With no balance, withdraw starts nothing and shows the in-page alert; its submit opens
		// recharge and hides the alert.
		assertNull(click(R.id.btn_Withdrawal));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_alert).getVisibility());
		assertStarts(ReChargeNewLL.class, click(R.id.btn_alert_submit));
		assertEquals(View.GONE, main.findViewById(R.id.layout_alert).getVisibility());

		// never recharged: the refresh shows the new-user prompt
		main.handler.sendEmptyMessage(4371);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.layout_alert2).getVisibility() == View.VISIBLE;
			}
		});
		// The new-user prompt opens TZ_Info for the xsb type with an empty id.
		Intent xsb = click(R.id.btn_alert_submit2);
		assertStarts(TZ_Info.class, xsb);
		assertEquals("xsb", xsb.getStringExtra("type"));
		assertTrue(xsb.getStringExtra("id").isEmpty());
	}
}
