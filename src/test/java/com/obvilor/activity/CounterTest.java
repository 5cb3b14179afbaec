/*
 * Tests the yield calculator Counter alone, with no server. Entering amount, months and yearly
 * rate and tapping OK fills the monthly interest, total interest and total, and reset clears them.
 * Results also update as fields change, with input that does not parse counted as empty.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obvilor.R;

/** The yield calculator, opened from the loan detail and the more page. */
@RunWith(RobolectricTestRunner.class)
public class CounterTest {

	@Test
	public void computesInterestAndResetClears() {
		Counter counter = Robolectric.buildActivity(Counter.class, new Intent()).setup().get();
		EditText amount = (EditText) counter.findViewById(R.id.txt_amount);
		// 10000 at 12.5% a year is 10000 × 0.125 / 12 = 104.17 a month, 625.00 over 6 months, and
		// 10625.00 with the principal.
		amount.setText("10000");
		((EditText) counter.findViewById(R.id.txt_month)).setText("6");
		((EditText) counter.findViewById(R.id.txt_rate)).setText("12.5");
		counter.findViewById(R.id.btn_ok).performClick();
		assertEquals("104.17", ((TextView) counter.findViewById(R.id.lbl_monthget)).getText().toString());
		assertEquals("625.00", ((TextView) counter.findViewById(R.id.lbl_allget)).getText().toString());
		assertEquals("10625.00", ((TextView) counter.findViewById(R.id.lbl_allamount)).getText().toString());

		counter.findViewById(R.id.btn_reset).performClick();
		assertEquals("", amount.getText().toString());
		assertEquals("0.00", ((TextView) counter.findViewById(R.id.lbl_allamount)).getText().toString());
	}

	@Test
	public void fieldsThatDoNotParseYetCountAsEmpty() {
		Counter counter = Robolectric.buildActivity(Counter.class, new Intent()).setup().get();
		((EditText) counter.findViewById(R.id.txt_amount)).setText("10000");
		EditText rate = (EditText) counter.findViewById(R.id.txt_rate);
		// A lone dot does not parse, so the rate counts as empty and the interest shows 0.00
		// without OK being tapped.
		rate.setText(".");
		assertEquals("0.00", ((TextView) counter.findViewById(R.id.lbl_monthget)).getText().toString());
		rate.setText(".12");
		((EditText) counter.findViewById(R.id.txt_month)).setText("99999999999");
		// A rate of .12% on 10000 is 10000 × 0.0012 / 12 = 1.00 a month. A month count too large
		// for an int does not parse, so the total interest is 0.00.
		assertEquals("1.00", ((TextView) counter.findViewById(R.id.lbl_monthget)).getText().toString());
		assertEquals("0.00", ((TextView) counter.findViewById(R.id.lbl_allget)).getText().toString());
	}
}
