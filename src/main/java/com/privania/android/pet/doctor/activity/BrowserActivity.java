/*
 * Shows a web page inside a title-bar screen. The title bar and the WebView are set up in
 * initViews, and the page is loaded in initData. The title bar's back button and the system back
 * key both step back through the page history before they leave the screen. Each resume registers
 * the screen with PetApplication.
 */
package com.privania.android.pet.doctor.activity;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.global.PetApplication;

/**
 * 内置浏览器：显示 extra "url" 的网页，标题取 extra "title"，没有时用应用名。
 */
public class BrowserActivity extends TitleBarActivity {

	private WebView webView;

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_browser);
	}

	@Override
	protected void initViews() {
		String title = getIntent().getStringExtra("title");
		setBackTitleBar(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);

		// initData loads into this field, so the lookup has to be done before initData runs.
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Links open inside this screen instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		// With a missing or empty url nothing is loaded, and the WebView stays blank under the
		// title.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 先在网页历史里后退，没有历史时关闭界面
	 */
	@Override
	public void onClickLeft() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onClickLeft();
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as onClickLeft, so the system back key and the title bar's back button act
		// alike.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PetApplication.getInstance().addActivity(this);
	}
}
