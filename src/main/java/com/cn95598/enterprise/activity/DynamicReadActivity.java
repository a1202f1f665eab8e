/*
 * Shows a detail page in a WebView. initView turns on JavaScript, file access and zoom, and sets a
 * back-icon action bar. initData loads EnterpriseApplication.DONTAIIP followed by the "urlLink"
 * intent extra. Links tapped in the page open in the same WebView, and the back key steps back
 * through its history before leaving the activity.
 */
package com.cn95598.enterprise.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cn95598.enterprise.R;
import com.cn95598.enterprise.actionbar.ActionBar;
import com.cn95598.enterprise.actionbar.ActionItem;
import com.cn95598.enterprise.application.EnterpriseApplication;
import com.cn95598.enterprise.base.BaseActivity;
import com.cn95598.enterprise.entity.UserInfo;

public class DynamicReadActivity extends BaseActivity {
	ActionBar mActionBar;
	ProgressBar progressBar;
	UserInfo userInfo;
	WebView wv_view;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dynamic_detail);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		wv_view = (WebView) findViewById(R.id.wv_view);
		wv_view.getSettings().setJavaScriptEnabled(true);
		wv_view.getSettings().setAllowFileAccess(true);
		// Together with the wide viewport below, this scales pages to fit the screen width when
		// they first load.
		wv_view.getSettings().setLoadWithOverviewMode(true);
		wv_view.getSettings().setSupportZoom(true);
		wv_view.getSettings().setBuiltInZoomControls(true);
		wv_view.getSettings().setUseWideViewPort(true);
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setActionbarTitle("动态详情");
		mActionBar.setHomeAction(new ActionItem(R.mipmap.titlebar_icon_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				}));
		wv_view.setWebViewClient(new MyWebViewClient());

	}

	@Override
	public void initData() {
		// Nothing loads without extras; if extras exist but urlLink is missing, string
		// concatenation appends "null" to the base address.
		if (getIntent().getExtras() != null) {
			String urlLink = getIntent().getStringExtra("urlLink");
			Log.d("zhongdian", "链接"+ EnterpriseApplication.DONTAIIP+urlLink);
			wv_view.loadUrl(EnterpriseApplication.DONTAIIP+urlLink);
		}
	}

	// Keeps navigation inside the WebView instead of opening an external browser
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here tells the WebView the app has handled the
			// navigation itself.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity only once the WebView has no history left; every other key gets
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_view.canGoBack()) {
			wv_view.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
