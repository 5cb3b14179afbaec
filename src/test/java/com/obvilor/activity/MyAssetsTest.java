/*
 * Tests the asset summary screen against the test server: the totals and pie legend for a funded
 * user, switching the centre label to a tapped slice, the per-product columns that count up, a
 * zero total and failed replies. Each test assigns screen after building it, and text then reads
 * labels from it.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyAssetsTest extends ServerTest {
	private MyAssets screen;

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void pieShowsTheLargestSliceThenTheTappedOneAndColumnsByProduct() throws Exception {
		TestApp.login(server, "u10001");
		screen = Robolectric.buildActivity(MyAssets.class).setup().get();
		// Two separate replies fill the screen, so the wait needs both the total and the first
		// product's interest label.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.lbl_allassets).equals("20145.00") && text(R.id.lbl_dslx1).equals("83.34");
			}
		});
		// available 15061.66, frozen 0, interest due 83.34, principal due 5000
		assertEquals("15061.66", text(R.id.lbl_type1));
		assertEquals("0.00", text(R.id.lbl_type2));
		assertEquals("83.34", text(R.id.lbl_type3));
		assertEquals("5000.00", text(R.id.lbl_type4));
		assertEquals("可用余额", text(R.id.lbl_type));
		// Available balance over total: 15061.66 / 20145.00 = 0.74766, shown as 74.77%. The four
		// legend values add up to that total: 15061.66 + 0 + 83.34 + 5000.
		assertEquals("74.77%", text(R.id.lbl_percent));
		assertEquals("15061.66", text(R.id.lbl_interest));

		// Tapping the fourth legend row selects principal due: 5000 / 20145.00 = 0.24820, shown as
		// 24.82%.
		screen.findViewById(R.id.layout_type4).performClick();
		assertEquals("待收本金", text(R.id.lbl_type));
		assertEquals("24.82%", text(R.id.lbl_percent));
		assertEquals("5000.00", text(R.id.lbl_interest));

		// 温商宝 principal and interest due; nothing in 转贷宝; the columns count up to them
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("5000.00", text(R.id.lbl_dsbj1));
		assertEquals("5000.00", text(R.id.lbl_tips_1));
		assertEquals("0.00", text(R.id.lbl_dsbj2));
		assertEquals("0.00", text(R.id.lbl_dslx2));
	}

	@Test
	public void zeroTotalSaysSo() throws Exception {
		// This user is created with no balance, so the total the server reports is zero.
		TestApp.login(server, server.addUser("za01", "123456", null, null, null, null, null));
		screen = Robolectric.buildActivity(MyAssets.class).setup().get();
		TestApp.waitForToast("你当前总资产为0！");
		assertEquals("0.00", text(R.id.lbl_allassets));
	}

	@Test
	public void failedRepliesCloseTheLoadingDialog() throws Exception {
		TestApp.login(server, "u10001");
		// both requests get an error reply: the server answers 404 under another path
		System.setProperty("obvilor.api", "http://127.0.0.1:" + server.port() + "/gone");
		screen = Robolectric.buildActivity(MyAssets.class).setup().get();
		// The dialog is captured straight after setup, while the requests are still in flight, so
		// it is the loading dialog.
		final Dialog loading = ShadowDialog.getLatestDialog();
		TestApp.waitFor(() -> !loading.isShowing());
		assertEquals("0.00", text(R.id.lbl_allassets));
	}
}
