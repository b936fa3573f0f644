/*
 * Shows a single web page whose address arrives in an intent extra and hides the waiting indicator
 * once the page has loaded. Subclasses can change the layout through getLayoutId or override
 * loadPage, and the page callbacks come from the CustomWebViewClient installed on the view.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrira.Orange.R;

public class SimpleWebViewActivity extends BaseActivity implements CustomWebViewClient.PageListener {

	private static final String EXTRA_URL = "extra.url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());
		loadPage(savedInstanceState);
	}

	protected int getLayoutId() {
		return R.layout.webview_activity;
	}

	/**
	 * The URL is always taken from the intent, so the saved state does not affect what is loaded.
	 */
	protected void loadPage(Bundle savedInstanceState) {
		WebView webView = (WebView)findViewById(R.id.website);
		webView.setWebViewClient(createWebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	public void onOkClicked(View view) {
		finish();
	}

	public static void startForResult(Activity parent, String url) {
		parent.startActivityForResult(
				new Intent(parent, SimpleWebViewActivity.class).putExtra(EXTRA_URL, url),
				4353
		);
	}

	public static void start(Activity parent, String url) {
		parent.startActivity(new Intent(parent, SimpleWebViewActivity.class).putExtra(EXTRA_URL, url));
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added for a non-activity context, as Android requires when
	 * starting an activity from outside one.
	 */
	public static void startFromContext(Context context, String url) {
		Intent intent = new Intent(context, SimpleWebViewActivity.class).putExtra(EXTRA_URL, url).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

    protected final CustomWebViewClient createWebViewClient() {
    	return new CustomWebViewClient(this);
    }

	@Override
	public void onPageLoadStarted() {
	}

	@Override
	public void onPageLoaded(String url) {
		// The null check lets layouts without a wait view reuse this listener.
		View progressBar = findViewById(R.id.wait);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
