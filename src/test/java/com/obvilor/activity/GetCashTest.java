/*
 * Tests the withdrawal screen GetCash, its record list GetCash_List and the SelCity picker used on
 * the way. setUp registers a user with a 5000 balance and a bound card, then logs in. The first
 * test completes a withdrawal and checks the frozen amount, the fee and the listed record. The
 * second walks the form checks in order and then the server's refusals. The last two page through
 * 21 records, 20 to a page.
 */
package com.obvilor.activity;

import static com.obvilor.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.model.GetCashListModel;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class GetCashTest extends ServerTest {
	/**
	 * Server id of the user made in setUp, used for direct server calls and for balance checks.
	 */
	private String userid;

	@Before
	public void setUp() throws Exception {
		// a bound card with neither branch nor city saved
		userid = server.addUser("lisi", "123456", "666666", "13900139000", "李四", "110105194912310021", "5000");
		server.setCard(userid, "6228480000000000000", "中国农业银行", "", "", "");
		TestApp.login(server, userid);
	}

	/** Opens the SelCity that from started, picks a province and a city, and hands the result back. */
	static void pickCity(Activity from, int province, int city) {
		// pickCity expects from to have started SelCity next; province and city are list
		// positions, each chosen after tapping the label that switches the shared list.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(SelCity.class.getName(), started.getComponent().getClassName());
		SelCity sel = Robolectric.buildActivity(SelCity.class, started).setup().get();
		ListView list = (ListView) sel.findViewById(R.id.list);
		sel.findViewById(R.id.lbl_province).performClick();
		list.performItemClick(null, province, province);
		sel.findViewById(R.id.lbl_city).performClick();
		list.performItemClick(null, city, city);
		sel.findViewById(R.id.btn_city_ok).performClick();
		assertTrue(sel.isFinishing());
		// The result code and intent are handed back by hand, in the same way the screen would
		// receive them.
		shadowOf(from).receiveResult(started, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	/**
	 * balance and freeCash travel as double extras; the shown balance still comes from the server,
	 * since the first test passes 0 and waits for 5000.00.
	 */
	private GetCash start(double balance, double freeCash) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetCash.class);
		intent.putExtra("myBalance", balance);
		intent.putExtra("freeCash", freeCash);
		return Robolectric.buildActivity(GetCash.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void withdrawalIsFrozenAndListed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GetCash cash = start(0, 0);
		TestApp.waitFor(() -> text(cash, R.id.lbl_balance).equals("5000.00"));
		assertTrue(Screens.texts(cash).contains("持卡人\n李四\n银行卡号\n6228480000000000000\n"));
		assertEquals("中国农业银行(尾号0000)", text(cash, R.id.lbl_tobankcard));

		type(cash, R.id.txt_bankSubName, "温州鹿城支行");
		cash.findViewById(R.id.layout_city).performClick();
		// Positions 3 and 2 select the province and city shown on the next line.
		pickCity(cash, 3, 2);
		assertEquals("浙江省  温州市", text(cash, R.id.lbl_city));
		type(cash, R.id.txt_amount, "1000");
		// The fee on 1000 is 3.00, and the arrival amount listed later is 1000 - 3 = 997.00.
		assertEquals("3.00", text(cash, R.id.lbl_fei));
		type(cash, R.id.txt_pwd, "666666");
		cash.findViewById(R.id.btn_ok).performClick();
		TestApp.waitFor(() -> cash.findViewById(R.id.layout_over).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cash.findViewById(R.id.scv_cash).getVisibility());
		// On success the server moves the amount from balance to frozen: 5000 - 1000 leaves 4000.
		assertEquals("4000.00", server.balance(userid));
		assertEquals("1000.00", server.frozen(userid));

		cash.findViewById(R.id.btn_finish).performClick();
		// Finishing posts message 4371 to the home screen's handler and returns result code 1.
		assertTrue(main.handler.hasMessages(4371));
		assertEquals(1, shadowOf(cash).getResultCode());
		assertTrue(cash.isFinishing());

		// The records button opens GetCash_List, which loads the new withdrawal as its only row.
		cash.findViewById(R.id.btn_bar_right).performClick();
		Intent records = shadowOf(cash).getNextStartedActivity();
		final GetCash_List list = Robolectric.buildActivity(GetCash_List.class, records).setup().get();
		TestApp.waitFor(() -> ((ListView) list.findViewById(R.id.list)).getCount() == 1);
		assertTrue(Screens.texts(list).contains("中国农业银行 温州鹿城支行\n审核中\n提现金额(元)\n1000.00\n到账金额(元)\n997.00\n手续费(元)\n3.00\n"));
	}

	@Test
	public void checksInOrderThenServerRefusals() throws Exception {
		final GetCash cash = start(5000, 0);
		TestApp.waitFor(() -> text(cash, R.id.lbl_freeamt).equals("0.00"));
		View ok = cash.findViewById(R.id.btn_ok);
		// Each click reveals the next missing input, in the order branch name, city, amount,
		// amount within balance, trade password.
		ok.performClick();
		assertEquals("请输入开户行名称！", ShadowToast.getTextOfLatestToast());
		type(cash, R.id.txt_bankSubName, "温州鹿城支行");
		ok.performClick();
		assertEquals("请输入开户行所属地市！", ShadowToast.getTextOfLatestToast());
		cash.findViewById(R.id.layout_city).performClick();
		pickCity(cash, 0, 0);
		ok.performClick();
		assertEquals("请输入提现金额！", ShadowToast.getTextOfLatestToast());
		// a lone "." is no amount yet: no fee, and submitting asks for an amount
		type(cash, R.id.txt_amount, ".");
		assertEquals("0.00", text(cash, R.id.lbl_fei));
		ShadowToast.reset();
		ok.performClick();
		assertEquals("请输入提现金额！", ShadowToast.getTextOfLatestToast());
		// 5000.01 is one cent over the 5000 balance.
		type(cash, R.id.txt_amount, "5000.01");
		ok.performClick();
		assertEquals("提现金额不能大于当前余额！", ShadowToast.getTextOfLatestToast());
		type(cash, R.id.txt_amount, "3000");
		ok.performClick();
		assertEquals("请输入交易密码！", ShadowToast.getTextOfLatestToast());

		type(cash, R.id.txt_pwd, "888888");
		ok.performClick();
		// The wrong trade password is refused by the server, not by the screen.
		TestApp.waitForToast("交易密码错误！");
		// another device takes 4000 meanwhile: the server refuses what the screen still allows
		TestApp.call(server, "zhtx&userid=" + userid + "&inpJe=4000&zfmm=666666&khyh=x&khhmc=x&shen=x&shi=x");
		type(cash, R.id.txt_pwd, "666666");
		ShadowToast.reset();
		ok.performClick();
		// The form stays up, and the frozen total is still only the 4000 from the direct call.
		TestApp.waitForToast("提现金额不能大于当前余额！");
		assertEquals("4000.00", server.frozen(userid));
		assertEquals(View.GONE, cash.findViewById(R.id.layout_over).getVisibility());
	}

	@Test
	public void withdrawalRecordsArePaged() throws Exception {
		// Amounts run from 11 to 31, so the earliest withdrawal is 11.
		for (int i = 1; i <= 21; i++)
			TestApp.call(server, "zhtx&userid=" + userid + "&inpJe=" + (10 + i) + "&zfmm=666666&khyh=x&khhmc=y&shen=x&shi=x");
		final GetCash_List list = Robolectric.buildActivity(GetCash_List.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.list);
		// The first page holds 20 rows; onFooterRefresh with null loads the next page, which adds
		// the 21st row, the earliest one at 11.00.
		TestApp.waitFor(() -> rows.getCount() == 20);
		list.onFooterRefresh(null);
		TestApp.waitFor(() -> rows.getCount() == 21);
		assertEquals("11.00", ((GetCashListModel) rows.getItemAtPosition(20)).getAmount());
	}

	@Test
	public void failedPullsOfWithdrawalRecords() throws Exception {
		for (int i = 1; i <= 21; i++)
			TestApp.call(server, "zhtx&userid=" + userid + "&inpJe=" + (10 + i) + "&zfmm=666666&khyh=x&khhmc=y&shen=x&shi=x");
		// The failure checks shared with RecordsTest are run with the total of 21 records.
		RecordsTest.pullsFailThenPage2(Robolectric.buildActivity(GetCash_List.class).setup().get(), 21);
	}
}
