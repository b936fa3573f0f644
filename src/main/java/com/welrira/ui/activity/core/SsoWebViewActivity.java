/*
 * Web view activity for single sign-on that fetches its start URL from the server once Wi-Fi is
 * accepted. onWifiAccepted sends an OAuth URL request through the job executor, and the listener
 * from getListener loads the returned URL. isValidUrl parses each checked URL's parameters into
 * resultValues and accepts the URL once a token or sso_message appears. A missing service or
 * executor, a job failure and a finished job all end the activity through cancelWithResult. The
 * executor is resumed for this client when the service binds and unregistered on pause.
 */
package com.welrira.ui.activity.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ProtocolJob;
import com.welrira.logging.DebugLog;
import com.welrira.net.protocol.errors.OauthUrlResponse;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.net.protocol.request.OauthUrlRequest;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.misc.UrlParamsParser;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.DataChunkParcelable;

@SuppressLint("Registered")
public class SsoWebViewActivity extends WifiManageableWebViewActivity implements JobClient {
    
    @Override
    protected final int getLayoutId() {
        return R.layout.sso_form;
    }

    @Override
    protected final boolean isValidUrl(String url) {
        DebugLog.isDebugEnabled();

        // resultValues is overwritten on every checked URL, so it holds the parameters of the last
        // URL seen.
        resultValues = UrlParamsParser.parseUrlParams(url);

        DebugLog.isDebugEnabled();

        return resultValues.containsKey("token") || resultValues.containsKey("sso_message");
    }

    @Override
    protected void onServiceBound(boolean success, ContextService service) {
        JobExecutor executor = this.getJobExecutor();
        assert executor != null;
        // Paired with unregister in onPause: the executor is resumed for this client each time the
        // service binds.
        executor.resumeFor(this, false);

        super.onServiceBound(success, service);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JobExecutor executor = this.getJobExecutor();
        if (executor != null)
            executor.unregister(this);
    }

    @Override
    protected final void onWifiAccepted() {
        ContextService contextService = this.getContextService();
        
        if(contextService == null) {
            cancelWithResult();
            return;
        }
        
        final ClientConfig clientType = contextService.getClientConfig();
        OauthUrlRequest request = new OauthUrlRequest(clientType);
        JobExecutor taskExecutor = this.getJobExecutor();
        // Without an executor the request cannot run, so the activity ends with the cancel result,
        // as it does when the context service is missing.
        if (taskExecutor == null) {
            cancelWithResult();
        } else {
            ProtocolJob job = new ProtocolJob(request, OauthUrlResponse.class);
            taskExecutor.executeForWithDialog(job, this, this);
        }
    }

    @Override
    public final <V, T extends CancelableJob<V>> JobListener<V, T> getListener(T job) {
        return new JobListener<V, T>() {

            @Override
            public void onSuccess(T job) {
                // Success without an OauthUrlResponse result, or any failure, ends the activity
                // through cancelWithResult.
                cancelWithResult();
            }

            @Override
            public void onResult(T job, V result) {
                // Results of any other type are ignored; only the OAuth response loads a page.
                if (result instanceof OauthUrlResponse) {
                    String url = ((OauthUrlResponse) result).getOauthUrl();
                    requestUrl(url);
                }
            }

            @Override
            public void onFailure(T job, JobException e) {
                cancelWithResult();
            }
        };
    }

    @Override
    public final <V, T extends CancelableJob<V>> void showProgress(String pleaseWait, boolean showProgress, T job) {
        // Ignore.
    }
    
    public static void launch(Activity context, WifiState wifiState, int requestType) {
        Intent child = new Intent(context, SsoWebViewActivity.class);
        String tmpNullUrl = null;
        // The URL extra is put as a null String; the page loaded later is the one requestUrl
        // receives from the OAuth response.
        child.putExtra("extra.url", tmpNullUrl).putExtra("wifi", wifiState).putExtra("with.button", false);
        context.startActivityForResult(child, requestType);
    }

    public static void launchWithPendingService(Activity context, WifiState wifiState, PurchaseProduct product) {
        Intent child = new Intent(context, SsoWebViewActivity.class);
        String tmpNullUrl = null;
        // Same extras as launch, plus the product packed with DataChunkParcelable under
        // extra.pending.service, and a fixed request code instead of one the caller chooses.
        child.putExtra("extra.url", tmpNullUrl).putExtra("wifi", wifiState).putExtra("with.button", false)
            .putExtra("extra.pending.service", DataChunkParcelable.fromBuilder(product));
        context.startActivityForResult(child, 259);
    }

}
