/*
 * Shared ValueCallback for web view results that drops the value and calls
 * WifiManageableWebViewActivity.doNothing.
 */
package com.welrira.ui.activity.core;

import android.webkit.ValueCallback;

final class WebViewResultCallback implements ValueCallback {
	static final ValueCallback instance = new WebViewResultCallback();

	private WebViewResultCallback() {
	}

	public final void onReceiveValue(Object value) {
		WifiManageableWebViewActivity.doNothing();
	}
}
