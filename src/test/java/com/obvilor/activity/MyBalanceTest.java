/*
 * Tests the balance screen: the figures it loads, the balances it passes to the withdraw screen,
 * reloading after the withdraw and recharge screens return 1, and the order of prerequisites
 * checked before a withdrawal. The test makes the server calls the child screens would make
 * itself, then delivers their result, so only this screen's own behaviour is exercised.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyBalanceTest extends ServerTest {
	private MyBalance screen;

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Loading is asynchronous, so tests poll the balance label, which also confirms that a reload
	 * has finished.
	 */
	private void waitForBalance(final String balance) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.lbl_balance).equals(balance);
			}
		});
	}

	@Test
	public void showsBalancesOpensWithdrawAndRechargeAndReloadsOnReturn() throws Exception {
		TestApp.login(server, "u10001");
		screen = Robolectric.buildActivity(MyBalance.class).setup().get();
		waitForBalance("15061.66");
		assertEquals("20145.00", text(R.id.lbl_allamt));
		assertEquals("41.66", text(R.id.lbl_freecashamt)); // the installment paid back
		assertEquals("0.00", text(R.id.lbl_frozenamt));

		screen.findViewById(R.id.layout_getcash).performClick();
		Intent cash = shadowOf(screen).getNextStartedActivity();
		assertEquals(GetCash.class.getName(), cash.getComponent().getClassName());
		// Both amounts travel as double extras, compared to within 0.001.
		assertEquals(15061.66, cash.getDoubleExtra("myBalance", 0), 0.001);
		assertEquals(41.66, cash.getDoubleExtra("freeCash", 0), 0.001);

		// GetCash submits 1000 and returns 1
		TestApp.call(server, "zhtx&userid=u10001&inpJe=1000&zfmm=888888&khyh="
				+ URLEncoder.encode("中国工商银行", "UTF-8") + "&khhmc=x&shen=x&shi=x");
		// Result code 1 after the withdrawal makes the screen reload: 15061.66 - 1000 = 14061.66
		// available, 1000.00 frozen, and the 41.66 free amount drops to 0.00.
		shadowOf(screen).receiveResult(cash, 1, null);
		waitForBalance("14061.66");
		assertEquals("1000.00", text(R.id.lbl_frozenamt));
		assertEquals("0.00", text(R.id.lbl_freecashamt));

		screen.findViewById(R.id.layout_rechange).performClick();
		Intent recharge = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReChargeNewLL.class.getName(), recharge.getComponent().getClassName());
		// Investing 61.66 in product 1002 brings the available balance to 14061.66 - 61.66 =
		// 14000.00, which the reload after result 1 shows.
		TestApp.call(server, "tb&id=1002&userid=u10001&amount=61.66&password=888888");
		shadowOf(screen).receiveResult(recharge, 1, null);
		waitForBalance("14000.00");
	}

	@Test
	public void withdrawChecksPhoneNameTradePasswordCardInTurn() throws Exception {
		// Each user lacks one fewer prerequisite than the one before: no phone, then no real name,
		// then no trade password, then only the bank card missing; all hold a balance of 100.
		String[] ids = { server.addUser("wb01", "123456", null, null, null, null, "100"),
				server.addUser("wb02", "123456", null, "13900000002", null, null, "100"),
				server.addUser("wb03", "123456", null, "13900000003", "李四", "110105194912310037", "100"),
				server.addUser("wb04", "123456", "666666", "13900000004", "王五", "110105194912310045", "100") };
		Class<?>[] screens = { BindingPhone.class, AuthenTication.class, Modify_PWD.class, BankCard_Add.class };
		String[] toasts = { "你还没有绑定手机号码，请先绑定手机！", "你还没有通过实名认证，请先进行实名认证！", "你还没有设置交易密码，请先设置交易密码！",
				"你还没有绑定银行卡，请先绑定你的银行卡！" };
		// Each case logs in its own user and builds a fresh screen, so the checks see only that
		// user's state.
		for (int i = 0; i < ids.length; i++) {
			TestApp.login(server, ids[i]);
			screen = Robolectric.buildActivity(MyBalance.class).setup().get();
			screen.findViewById(R.id.layout_getcash).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// The missing-trade-password case opens Modify_PWD in type 2, the mode that sets a
			// first trade password.
			if (i == 2)
				assertEquals(2, next.getIntExtra("type", 0));
		}
	}
}
