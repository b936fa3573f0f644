/*
 * Reports page-load start and finish to a PageListener and guards each load with a 20-second
 * watchdog on the main thread. onPageStarted cancels any pending watchdog, records the URL and
 * WebView in the one shared PageTimeoutTask and posts it again; onPageFinished cancels it. If the
 * watchdog fires first, it marks the load timed out, stops it and loads the same URL again, and
 * any onPageFinished that arrives while that flag is set is not passed on. Error callbacks use the
 * platform defaults, except the four-argument onReceivedError, which does nothing.
 */
package com.welrira.ui.activity.core;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrira.logging.DebugLog;

class CustomWebViewClient extends WebViewClient {

    private static final String TAG = CustomWebViewClient.class.getSimpleName();
    /**
     * One task is reused for every load, and each start overwrites its fields, so only the latest
     * page has a live watchdog.
     */
    private final PageTimeoutTask timeoutTask = new PageTimeoutTask();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PageListener listener;

    public CustomWebViewClient(@NonNull PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DebugLog.isEnabled();

        this.listener.onPageLoadStarted();

        // Removing first means a quick run of starts leaves a single pending timeout, counted from
        // the latest start.
        this.handler.removeCallbacks(this.timeoutTask);
        this.timeoutTask.url = url;
        this.timeoutTask.webView = view;
        this.timeoutTask.timedOut = false;
        this.handler.postDelayed(this.timeoutTask, 20000);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.handler.removeCallbacks(this.timeoutTask);
        DebugLog.isEnabled();

        // Only the watchdog sets this flag, so a load it has given up on is not reported as
        // loaded.
        if (!this.timeoutTask.timedOut) {
            this.listener.onPageLoaded(url);
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    /**
     * Empty body, so this form of the error callback neither reaches the listener nor calls super.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public interface PageListener {

        void onPageLoaded(String url);

        void onPageLoadStarted();
    }

    private static final class PageTimeoutTask implements Runnable {

        String url;
        WebView webView;
        volatile boolean timedOut;

        @Override
        public final void run() {
            this.timedOut = true;

            // Stopping aborts the stuck load before loading the same URL again; that reload
            // normally passes through onPageStarted, which clears timedOut and starts a new
            // watchdog.
            this.webView.stopLoading();
            this.webView.loadUrl(this.url);
        }
    }
}
