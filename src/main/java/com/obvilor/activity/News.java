/*
 * Displays an article in a WebView. initView configures the WebView; loadData then sets the title
 * and date from the launching intent's extras and loads a content page built from the current
 * userid plus the extras' type and id. With no extras, the labels stay empty and nothing loads.
 * The back key and the bar's back button both just finish the activity, and resume and pause are
 * forwarded to TCAgent.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.util.MyApplication;

/**
 * 文章查看
 */

public class News extends Activity implements View.OnClickListener {

	private TextView title, lbl_date, lbl_title;
	private ImageButton btn_bar_left;

	private WebView web_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_news);
		initView();
		loadData();
	}

	/**
	 * JavaScript, DOM storage and database support are turned on for the loaded page.
	 * LOAD_CACHE_ELSE_NETWORK makes the view use any cached copy, even a stale one, before
	 * fetching.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		lbl_date = (TextView) findViewById(R.id.lbl_date);
		lbl_title = (TextView) findViewById(R.id.lbl_title);

		web_view = (WebView) findViewById(R.id.web_view);

		btn_bar_left.setOnClickListener(this);

		// 支持javascript
		WebSettings webSettings = web_view.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setSupportZoom(true);// 支持放大缩小
		webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持javascript多窗口

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置WebView的显示模式
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置加载缓冲数据的模式
		webSettings.setDomStorageEnabled(true); // 支持DOM存储API

		// 启用数据库
		webSettings.setDatabaseEnabled(true);

		web_view.setWebChromeClient(new WebChromeClient());
		web_view.setWebViewClient(new MyWebViewClient());
	}

	private void loadData() {
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("示例金服");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			lbl_title.setText(bundle.getString("cTitle"));
			lbl_date.setText(bundle.getString("tDate"));

			String type = bundle.getString("type");
			String id = bundle.getString("id");

			// Plus signs in the userid become %2b because a raw + in a query string is decoded as
			// a space; type and id are appended without encoding.
			String webUrl = "https://www.creditsite.example/appapi2/content.aspx?userid="
					+ MyApplication.getInstance().getUser_2().getUserid()
							.replace("+", "%2b")
					+ "&type="
					+ type
					+ "&id=" + id;

			web_view.loadUrl(webUrl);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			finish();
			break;
		}

	}

	/**
	 * Back closes the screen directly instead of stepping back through the WebView's page history.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false from shouldOverrideUrlLoading keeps every link navigation inside this
	 * WebView; the callbacks only print the URL or error to standard output.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("AAA:" + url);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			System.out.println("BBB:" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			System.out.println("CCC:" + errorCode + "," + description + ","
					+ failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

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
