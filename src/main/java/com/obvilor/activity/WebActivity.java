/*
 * Shows a web page in a WebView under a title bar with a back button. onCreate runs initView,
 * which binds the views and configures the WebView, before loadData, which reads the "url" extra
 * and loads it. The bar button and the hardware back key both close the activity. onResume and
 * onPause report to TCAgent in matching pairs.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;

/**
 * 动态内容
 */
public class WebActivity extends Activity implements View.OnClickListener
{
	private ImageButton btn_bar_left;
	private TextView title;
	
	private WebView web_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_web);

		initView();
		
		loadData();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		btn_bar_left = (ImageButton) findViewById(R.id.btn_bar_left);
		title = (TextView) findViewById(R.id.title);
		
		web_view = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = web_view.getSettings();
		// 启用缓存
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 设置适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//设置默认的编码格式
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		
		btn_bar_left.setOnClickListener(this);
	}
	
	private void loadData()
	{
		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("示例应用");
		
		// Without extras nothing is loaded and the WebView stays blank, though the title and back
		// icon are still set.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			String sUrl = bundle.getString("url");
			// 完整地址直接加载，否则拼接到页面目录下
			if (sUrl.regionMatches(true, 0, "http://", 0, 7) || sUrl.regionMatches(true, 0, "https://", 0, 8))
			{
				web_view.loadUrl(sUrl);
			}
			else
			{
				web_view.loadUrl("https://www.demo-app.example/apppages/" + sUrl);
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_bar_left: //关闭
				finish();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back always closes the activity rather than stepping back through the WebView's page
			// history.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
