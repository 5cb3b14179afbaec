/*
 * Welcome screen that counts a total amount up on screen, then opens the main screen or returns to
 * the caller. loadData reads showType, saves the current time and, when online, fetches
 * "indexinfo" to read the total from content.zcje. After any reply, success or failure, it starts
 * the setCount runnable, which redraws the label every millisecond until the total is reached.
 * With showType 0 the button also starts MainActivity, and back needs a second press within two
 * seconds; otherwise both simply finish.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.FileUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class Guide extends Activity implements View.OnClickListener {
	private TextView lbl_amt;
	private Button btn_ok;

	private Bundle bundle;
	private int showType;

	/** 退出时间* */
	private long mkeyTime = 0;
	/**
	 * allAmt is the target, amtCount the next value shown and amtOne the step; with these defaults
	 * a failed fetch shows 0 and stops after one tick.
	 */
	private long allAmt = 0, amtCount = 0, amtOne = 1;

	/** 计时器 **/
	private final static int time_count = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_guide);
		initView();
		loadData();
	}

	private void initView() {
		lbl_amt = (TextView) findViewById(R.id.lbl_amt);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		btn_ok.setOnClickListener(this);
	}

	private void loadData() {
		// getInt returns 0 when the key is absent, and a null bundle leaves the field at 0, so
		// both behave as showType 0.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			showType = bundle.getInt("showType");
		}

		// Persists the current time in milliseconds through FileUtil.writeShared, tagged
		// "welcomeDate".
		FileUtil.writeShared("obvilor_system", DateTimeUtil.getMillis(DateTimeUtil.getNowDateTime()), "welcomeDate");

		// When offline only a toast is shown; setCount never runs and the label keeps its layout
		// text.
		if (!NetworkHelper.checkNetWorkStatus()) {
			MsgToastUtil.MsgBox(this, "当前手机没有连入网络！");
		}else{
			MyHttpRestClient.get("indexinfo", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (MyApplication.success(response)) {
						JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
						if(jsonContent != null){
							allAmt = Long.parseLong(JSONUtil.getString(jsonContent, "zcje"));
							
							// Counting starts at one hundredth of the total and climbs by the same
							// amount, so it takes about 100 ticks: 12345 starts at 123, steps by
							// 123 and ends on 12,345. Totals under 100 start at 0 with a step of
							// 1.
							amtCount = allAmt / 100;
							amtOne = Math.max(allAmt / 100, 1);
							
							new Handler().postDelayed(setCount, time_count);
						}
					}else{
						// An unsuccessful reply still starts the counter, which then shows 0 from
						// the defaults.
						new Handler().postDelayed(setCount, time_count);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					new Handler().postDelayed(setCount, time_count);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					new Handler().postDelayed(setCount, time_count);
				}
			});
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (showType == 0) {
				// 进入APP首页
				Intent intent = new Intent(Guide.this, MainActivity.class);
				startActivity(intent);
			}

			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showType == 0) {
				// The first back press only shows a toast and records mkeyTime; a second press
				// within 2000 ms finishes.
				if (System.currentTimeMillis() - mkeyTime > 2000) {
					mkeyTime = System.currentTimeMillis();
					MsgToastUtil.MsgBox(this, "再按一次退出程序");
				} else {
					finish();
				}
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 逐步递增显示总金额 **/
	private Runnable setCount = new Runnable() {
		@Override
		public void run() {

			// %,d inserts grouping separators, so 12345 shows as 12,345.
			lbl_amt.setText(String.format("%,d", amtCount));

			amtCount = amtCount + amtOne;

			// Once the next value would pass the total, the exact total is shown and no further
			// tick is posted.
			if (amtCount > allAmt) {
				lbl_amt.setText(String.format("%,d", allAmt));
				new Handler().removeCallbacks(setCount);
			} else {
				new Handler().postDelayed(setCount, time_count);
			}

		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
