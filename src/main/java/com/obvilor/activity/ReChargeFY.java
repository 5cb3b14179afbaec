/*
 * Shows a web page in a WebView, loaded with the current user's id as a query parameter, under a
 * title bar whose right button opens ReChange_List. initView configures the WebView (default
 * caching, single-column layout, UTF-8 text, JavaScript on) and hooks up both bar buttons.
 * loadData then sets the bar text and loads the page. Back, whether from the key or the left
 * button, closes the activity instead of stepping back through the web history.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;

public class ReChargeFY extends Activity implements View.OnClickListener {
	private ImageButton btn_bar_left;
	private Button btn_bar_right;

	private TextView title;
	private WebView web_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_web_recharge);

		initView();
		loadData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		btn_bar_right = (Button) findViewById(R.id.btn_bar_right);

		title = (TextView) findViewById(R.id.title);
		web_view = (WebView) findViewById(R.id.web_view);

		WebSettings settings = web_view.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDefaultTextEncodingName("utf-8");
		// The SuppressLint on this method covers enabling JavaScript here.
		settings.setJavaScriptEnabled(true);

		btn_bar_left.setOnClickListener(this);
		btn_bar_right.setOnClickListener(this);
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);

		title.setText("充值");

		btn_bar_right.setText("充值记录");

		// The page is loaded only from onCreate, so returning from the records screen shows it as
		// it was left, without reloading.
		web_view.loadUrl("https://www.lender.example/m/#/czApp?userid=" + MyApplication.getInstance().getUser_2().getUserid());

		// Keep all page navigation inside this WebView
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		case R.id.btn_bar_right:
			// The records screen opens on top of this one, so leaving it returns here.
			Intent intent = new Intent(this, ReChange_List.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity closes outright, so pages visited inside the WebView are not stepped back
		// through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause below, matching the activity's visible period.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

}
