/*
 * Web view activity that loads a page, after an optional Wi-Fi request, and finishes with a result
 * once the page reaches a URL the subclass accepts. When the service binding is reported, a
 * missing URL calls onWifiAccepted, and the subclass is then expected to call requestUrl; a known
 * URL is requested only if the bind succeeded. Unless the wifi extra is ACCEPTED, requestUrl first
 * starts a request through WiFiControlSupportActivity (5431). A -1 reply sets restoreWifi, and
 * then leaving calls enableWiFiForResult (5432) before returnResult sets the result and finishes.
 * Pages load without cache or session cookies, with JavaScript on, and URL, restore flag, result
 * code and result values survive recreation.
 */
package com.welrira.ui.activity.core;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.logging.DebugLog;
import com.welrira.services.context.ContextService;

public abstract class WifiManageableWebViewActivity extends SimpleWebViewActivity {

    private static final String TAG = BaseActivity.class.getName();

    /**
     * Page to load; null until it is read from saved state or the extra.url intent extra, or set
     * by requestUrl.
     */
    private String url;
    /**
     * Set when the Wi-Fi request returned -1 or restored from saved state; while true, every exit
     * goes through enableWiFiForResult before returnResult.
     */
    private boolean restoreWifi;
    private WifiState wifiState;
    /**
     * Result code passed to setResult; RESULT_OK after an accepted page, and 0, which is
     * RESULT_CANCELED, by default.
     */
    private int result;
    /**
     * Optional extras sent back with the result; returnResult adds the pending service to them
     * when present.
     */
    protected Bundle resultValues;

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly, since super.onBackPressed is not called: it
        // either restores Wi-Fi first or returns the result.
        if (this.restoreWifi) {
            this.setWaitMessage(R.string.wifi_enabling);
            WiFiControlSupportActivity.enableWiFiForResult(this, 5432, false);
        } else {
            this.returnResult();
        }

        this.result = RESULT_CANCELED;
    }

    @Override
    public void onOkClicked(View view) {
        // OK behaves exactly like back.
        this.onBackPressed();
    }

    @Override
    public final void onPageLoaded(String url) {
        super.onPageLoaded(url);

        // Only pages the subclass accepts end the activity; a page that fails isValidUrl keeps the
        // web view open.
        if (this.isValidUrl(url)) {
            // Shows the progress wheel again while Wi-Fi is restored or the activity finishes.
            this.onPageLoadStarted();
            // RESULT_OK is stored before either exit path reads it.
            this.result = RESULT_OK;

            if (this.restoreWifi) {
                this.setWaitMessage(R.string.wifi_enabling);
                WiFiControlSupportActivity.enableWiFiForResult(this, 5432, false);
            } else {
                this.returnResult();
            }
        }
    }

    @Override
    public final void onPageLoadStarted() {
        View progressWheel = this.findViewById(R.id.wait);

        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Same four keys that loadPage reads back; both save overloads write them.
        savedInstanceState.putString("extra.url", this.url);
        savedInstanceState.putBoolean("restore.wifi", this.restoreWifi);
        savedInstanceState.putInt("result", this.result);
        savedInstanceState.putBundle("result.values", this.resultValues);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);

        savedInstanceState.putString("extra.url", this.url);
        savedInstanceState.putBoolean("restore.wifi", this.restoreWifi);
        savedInstanceState.putInt("result", this.result);
        savedInstanceState.putBundle("result.values", this.resultValues);
    }

    @Override
    protected void onServiceBound(boolean bound, ContextService provider) {
        super.onServiceBound(bound, provider);

        if (this.url == null) {
            this.onWifiAccepted();
        } else if (bound) {
            this.requestUrl(this.url);
        }
    }

    protected abstract boolean isValidUrl(String url);

    protected abstract void onWifiAccepted();

    @Override
    protected final void loadPage(final Bundle savedInstanceState) {
        super.loadPage(savedInstanceState);

        View imageButton = this.findViewById(R.id.bottomButton);

        if (imageButton != null) {
            // The bottom button shows unless the intent sets with.button to false.
            imageButton.setVisibility(this.getIntent().getBooleanExtra("with.button", true) ? View.VISIBLE : View.GONE);
        }

        View buttonsPanel = this.findViewById(R.id.progressContainer);
        if (buttonsPanel != null) {
            buttonsPanel.setVisibility(View.GONE);
        }

        this.setWaitMessage(R.string.please_wait);

        // The wifi extra comes only from the intent; when it is absent, requestUrl treats it like
        // any state other than ACCEPTED.
        this.wifiState = (WifiState) this.getIntent().getSerializableExtra("wifi");
        // Saved state wins over the intent; on a fresh start restoreWifi is false and result keeps
        // its current value.
        this.url = savedInstanceState != null ? savedInstanceState.getString("extra.url") : this.getIntent().getStringExtra("extra.url");
        this.restoreWifi = savedInstanceState != null && savedInstanceState.getBoolean("restore.wifi", false);
        this.result = savedInstanceState != null ? savedInstanceState.getInt("result") : this.result;
        this.resultValues = savedInstanceState != null ? savedInstanceState.getBundle("result.values") : null;
    }

    private void setWaitMessage(int resourceId) {
        TextView textView = (TextView) this.findViewById(R.id.wait_message);

        if (textView != null) {
            textView.setText(resourceId);
        }
    }

    protected final void requestUrl(String url) {
        this.url = url;

        // ACCEPTED loads at once; any other state, including a missing extra, goes through the
        // Wi-Fi request first.
        if (this.wifiState == WifiState.ACCEPTED) {
            this.loadWebsite();
        } else {
            this.setWaitMessage(R.string.wifi_disabling);
            WiFiControlSupportActivity.startWiFiRequest(this, this.getString(R.string.do_wifi_disabled), 5431, true, false);
        }
    }

    protected final void cancelWithResult() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        DebugLog.isEnabled();

        switch (requestCode) {
        // Wi-Fi request result: -1 means the change must be undone on exit; 0 to 2 load anyway
        // unless the state is FORBIDDEN, which cancels; 3 loads without setting restoreWifi; any
        // other code does nothing further.
        case 5431:
            this.setWaitMessage(R.string.please_wait);

            switch (resultCode) {
            case -1:
                this.restoreWifi = true;
                this.loadWebsite();
                break;
            case 0:
            case 1:
            case 2:
                if (this.wifiState == WifiState.FORBIDDEN) {
                    this.setResult(RESULT_CANCELED);
                    this.finish();
                } else {
                    this.loadWebsite();
                }
                break;
            case 3:
                this.loadWebsite();
            }

            break;
        case 5432:
            // After the Wi-Fi restore returns, the stored result is delivered whatever that
            // request's outcome was.
            this.returnResult();
            break;
        }
    }

    private void returnResult() {
        if (this.resultValues != null) {
            // The pending-service extra from the launching intent is copied into the result only
            // when result values exist.
            if (this.getIntent().hasExtra("extra.pending.service")) {
                this.resultValues.putParcelable("extra.pending.service", this.getIntent().getParcelableExtra("extra.pending.service"));
            }

            this.setResult(this.result, new Intent().putExtras(this.resultValues));
        } else {
            this.setResult(this.result);
        }

        this.finish();
    }

    @SuppressWarnings("deprecation")
    private void loadWebsite() {
        // Each load installs a new client and clears the cache and session cookies, so every visit
        // starts without earlier session state.
        WebView webView = (WebView) this.findViewById(R.id.website);
        CustomWebViewClient client = this.createWebViewClient();
        webView.setWebViewClient(client);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, cookie removal is asynchronous and
            // WebViewResultCallback.instance gets the completion; loadUrl below does not wait for
            // it.
            cookieManager.removeSessionCookies(WebViewResultCallback.instance);
        } else {
            cookieManager.removeSessionCookie();
        }

        webView.getSettings().setAppCacheEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(this.url);
    }

    static final void doNothing() {
    }

    /**
     * Read from the wifi intent extra: ACCEPTED skips the Wi-Fi request, FORBIDDEN cancels the
     * activity when that request returns 0 to 2, and ASK gets the default handling.
     */
    public enum WifiState {
        ACCEPTED, FORBIDDEN, ASK
    }
}
