/*
 * Shows one detail page in a WebView, loading the string resource from getUrlRes with the intent's
 * "uid" appended, under the header title from getTitleRes. Subclasses override only those two
 * hooks, which is how PolicyPublicWebView reuses the whole screen. The page loads only when
 * checkNetworkState reports a connection; otherwise the WebView stays empty.
 */
package com.ld.activity.query;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.util.ActivityManager;

/**
 * 新闻详细页面: the page newsUrl + the "uid" extra in a WebView.
 */
public class NewsPublicWebView extends CommonActivity {
	private WebView webView;
	private TextView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webview);
		mTitleView = (TextView) findViewById(R.id.header_title_name);
		webView = (WebView) findViewById(R.id.webview);
		mTitleView.setText(getTitleRes());
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		if (checkNetworkState()) {
			// A missing "uid" extra appends the text "null" through string concatenation.
			webView.loadUrl(getString(getUrlRes()) + getIntent().getStringExtra("uid"));
		}
		ImageButton backBtn = (ImageButton) getWindow().getDecorView().findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ActivityManager.getInstance().addActivity(this);
	}

	protected int getUrlRes() {
		return R.string.newsUrl;
	}

	protected int getTitleRes() {
		return R.string.title_xnh_news;
	}
}
