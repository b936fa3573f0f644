/*
 * Shows the web page whose URL comes in the launch extras, hiding a waiting view once loading
 * ends. JavaScript stays off unless the launch flag enables it. The back key walks the page
 * history first and closes the screen only when no earlier page is left. The static start method
 * builds the intent with both extras.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrira.Orange.R;
import com.welrira.view.ScreenTitle;

public class NaviMessageUrlActivity extends BaseActivity {

    private WebView webView;

    public void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_message_url_activity);

        final ScreenTitle title = (ScreenTitle) findViewById(R.id.screen_title);
        title.setCaption(R.string.message_menu_title);

        // The URL is null when the activity is launched without the start helper.
        final String url = getIntent().getStringExtra("extra.url");

        webView = (WebView) findViewById(R.id.website);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The waiting view is hidden after each finished page, including later in-page
                // navigations.
                findViewById(R.id.wait).setVisibility(View.GONE);
            }
        });
        // A missing flag defaults to false, so JavaScript stays disabled.
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("extra.js_enabled", false));
        webView.loadUrl(url);
    }

    /**
     * The keys passed here are the same keys onCreate reads.
     */
    public static void start(Activity activity, @NonNull String url, boolean jsEnabled) {
        activity.startActivity(new Intent(activity, NaviMessageUrlActivity.class).
                putExtra("extra.url", url).putExtra("extra.js_enabled", jsEnabled)
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled here; returning true consumes it so the
        // default back handling does not also finish the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        // Every other key falls back to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
