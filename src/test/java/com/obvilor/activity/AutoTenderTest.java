/*
 * Tests the auto-bid settings screen AutoTender for user u10001. Choices made through wheels, a
 * term list and amount fields are saved on the server and come back when the screen is reopened.
 * With the switch on, missing or malformed input makes each save fail with a toast, in a fixed
 * order, and nothing is stored. The helpers work on the screen field, which open replaces.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.wheel.WheelView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AutoTenderTest extends ServerTest {

	private AutoTender screen;

	@Before
	public void setUp() throws Exception {
		TestApp.login(server, "u10001");
	}

	/** Opens it as the account tab does (with the balance) or ObjectDetail (without); waits for the three replies. */
	private void open(Double balance) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AutoTender.class);
		if (balance != null)
			it.putExtra("myBalance", balance.doubleValue());
		screen = Robolectric.buildActivity(AutoTender.class, it).setup().get();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All three conditions must hold: four term rows, the balance text and a non-empty
				// maximum amount. The same balance is expected whether or not myBalance was
				// passed.
				return ((ListView) screen.findViewById(R.id.list)).getCount() == 4 && text(R.id.lbl_balance).equals("15061.66")
						&& text(R.id.txt_maxamount).length() > 0;
			}
		});
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	/** Opens a wheel, turns it to item and confirms. */
	private void pick(int layout, int item) {
		click(layout);
		((WheelView) screen.findViewById(R.id.wheel_view)).setCurrentItem(item);
		click(R.id.btn_wheel_ok);
	}

	/** Opens the term list, taps the rows and confirms; gives the texts the list showed. */
	private String pickTerms(int... rows) {
		click(R.id.layout_xzqx);
		// Lets the list lay out its rows, so that getChildAt returns views for the taps below.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The row index serves as both position and id for each tap.
		for (int row : rows)
			list.performItemClick(list.getChildAt(row), row, row);
		// The texts are taken before confirming, while the term list is still on screen.
		String shown = Screens.texts(screen);
		click(R.id.btn_qxxz_ok);
		return shown;
	}

	private void save(String toast) throws Exception {
		click(R.id.btn_save);
		TestApp.waitForToast(toast);
	}

	@Test
	public void settingsAreSavedOnTheServerAndShownAgain() throws Exception {
		open(15061.66);
		// One click turns the switch on, which the server then stores as zdtb 1.
		click(R.id.btn_onoff);
		pick(R.id.layout_xzcp, 2);
		pick(R.id.layout_tbzt, 0);
		// The list shows each term with its rate and queue count; picking rows 1 and 3 gives the
		// label asserted next.
		assertTrue(pickTerms(1, 3).contains("1个月\n利率 8.00\n有0个人在排队\n"));
		assertEquals("3个月 12个月", text(R.id.lbl_xzqx));
		((EditText) screen.findViewById(R.id.txt_maxamount)).setText("5000");
		((EditText) screen.findViewById(R.id.txt_blamount)).setText("100");
		save("设置保存成功！");
		// A successful save sets result code 1 and finishes the screen.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals("1", server.userValue("u10001", "zdtb"));

		// Reopened without a balance extra, every choice must come back from the stored settings,
		// with the amounts formatted to two decimals, e.g. 5000 as 5000.00.
		open(null);
		assertEquals("转贷宝 温商宝", text(R.id.lbl_xzcp));
		assertEquals("重复投资", text(R.id.lbl_tbzt));
		assertEquals("3个月 12个月", text(R.id.lbl_xzqx));
		assertEquals("5000.00", text(R.id.txt_maxamount));
		assertEquals("100.00", text(R.id.txt_blamount));
		assertEquals("1", screen.findViewById(R.id.btn_onoff).getTag());
		assertTrue(pickTerms().contains("3个月\n利率 10.00\n有1个人在排队\n"));
		// the mode wheel opens on the stored mode: confirmed unturned, it keeps it
		click(R.id.layout_tbzt);
		click(R.id.btn_wheel_ok);
		assertEquals("重复投资", text(R.id.lbl_tbzt));
	}

	@Test
	public void switchedOnItNeedsProductModeAndTermsAndValidAmounts() throws Exception {
		// Each save fails on the first missing or invalid item, so the items are supplied one at a
		// time: product, mode, terms, then amounts.
		open(15061.66);
		click(R.id.btn_onoff);
		save("请选择购买的产品！");
		pick(R.id.layout_xzcp, 1);
		save("请选择投标状态！");
		pick(R.id.layout_tbzt, 1);
		save("请选择期限！");
		pickTerms(0);
		((EditText) screen.findViewById(R.id.txt_maxamount)).setText("50.005");
		save("单笔最大投资金额无效！");
		((EditText) screen.findViewById(R.id.txt_maxamount)).setText("");
		((EditText) screen.findViewById(R.id.txt_blamount)).setText(".");
		save("账户保留金额无效！");
		// zdtb is still 0 after all the refused saves.
		assertEquals("0", server.userValue("u10001", "zdtb"));
	}
}
