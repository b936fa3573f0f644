/*
 * Turns Wi-Fi on or off for a calling activity and returns the outcome as its result. After the
 * context service is bound, the mode extra selects enabling, which runs a ServiceToggleJob at
 * once, or disabling, which first asks the user in an alert and runs the job only on yes. The job
 * executor reports back through getListener, whose listener picks the result code and, on failure
 * or onSuccess, runs a reverse toggle before finishing. Every result goes through setResultCode,
 * which copies any pending service extra back, and onPause dismisses the dialog and unregisters
 * from the executor.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ServiceToggleJob;
import com.welrira.net.protocol.objects.PurchaseProduct;
import com.welrira.services.context.ContextService;
import com.welrira.ui.utils.jobdialogs.JobClient;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.JobListener;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.connectivity.WiFiStatus;
import com.welrira.view.AlertDialogBuilder;

public final class WiFiControlSupportActivity extends BaseActivity implements JobClient {
    private Dialog dialog;
    private WiFiStatus wifiStatus;

    @Override
    protected final void onServiceBound(boolean newBinding, ContextService contextService) {
        super.onServiceBound(newBinding, contextService);

        this.wifiStatus = contextService.wifiStatus;

        JobExecutor jobExecutor = contextService.jobExecutor;
        // New work starts only when resumeFor returns false; when it returns true this method does
        // nothing more.
        if (!jobExecutor.resumeFor(this, false)) {
            Intent intent = getIntent();
            if (intent.hasExtra("mode")) {
                // The true default only matters for the read; an absent mode extra is handled by
                // the outer branch, which returns RESULT_CANCELED.
                if (intent.getBooleanExtra("mode", true)) {
                    boolean silent = getIntent().getBooleanExtra("silent", false);
                    ServiceToggleJob toggleJob = new ServiceToggleJob(wifiStatus, contextService.serverConnectionManager, true, false);
                    // Silent mode runs the job without a progress dialog; otherwise the executor
                    // shows one with the enabling text.
                    if (silent) {
                        jobExecutor.executeFor(toggleJob, this);
                    } else {
                        jobExecutor.executeForDialog(toggleJob, this, this, getString(R.string.wifi_enabling));
                    }
                } else {
                    // The question is asked only while Wi-Fi is on; if it is already off, the
                    // activity returns result code 3 straight away.
                    if (wifiStatus.isWifiEnabled()) {
                        String message = intent.getStringExtra("msg");

                        AlertDialogBuilder builder = new AlertDialogBuilder(this);
                        builder.setTitle(R.string.wifi_disabling);
                        final WifiControlSupportClickListener listener = new WifiControlSupportClickListener(this);
                        // The dialog is not cancelable, so only its two buttons end it, and the
                        // reference is kept so onPause can dismiss it.
                        dialog = builder.setMessage(message).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, listener).setCancelable(false).create();
                        dialog.show();
                    } else {
                        setResultCode(3);
                        finish();
                    }
                }
            } else {
                setResultCode(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Handles a press on the disable question: no returns RESULT_FIRST_USER when the services
     * extra is true and RESULT_CANCELED otherwise, while yes runs the disabling job.
     */
    final void onDialogButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (getIntent().getBooleanExtra("services", false)) {
                    setResultCode(RESULT_FIRST_USER);
                    finish();
                } else {
                    finishWithMode(false);
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                ServiceToggleJob toggleJob = new ServiceToggleJob(wifiStatus, getContextService().serverConnectionManager, false, true);

                if (getIntent().getBooleanExtra("silent", false)) {
                    getJobExecutor().executeFor(toggleJob, this);
                } else {
                    getJobExecutor().executeForDialog(toggleJob, this, this, getString(R.string.wifi_disabling));
                }
                break;
        }
    }

    private void finishWithMode(boolean enable) {
        setResultCode(enable ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * The non-silent form, so a progress dialog is shown while enabling.
     */
    public static void enableWiFi(Activity caller, int requestCode) {
        enableWiFiForResult(caller, requestCode, false);
    }

    public static void enableWiFiForResult(Activity caller, int requestCode, boolean silent) {
        caller.startActivityForResult(new Intent(caller, WiFiControlSupportActivity.class).putExtra("mode", true).putExtra("silent", silent), requestCode);
    }

    public static void requestWiFiDisable(Activity caller, String message) {
        startWiFiRequest(caller, message, 2049, false, false);
    }

    public static void requestWiFiDisableSilently(Activity caller, String message) {
        startWiFiRequest(caller, message, 772, false, true);
    }

    /**
     * This launch sets neither silent nor services, so both read as false; a given product is
     * stored as the pending service and comes back with whatever result is set.
     */
    public static void requestWiFiDisableWithService(Activity caller, String message, PurchaseProduct product) {
        Intent intent = new Intent(caller, WiFiControlSupportActivity.class);
        if (product != null)
            intent.putExtra("extra.pending.service", DataChunkParcelable.fromBuilder(product));
        intent.putExtra("msg", message).putExtra("mode", false);
        caller.startActivityForResult(intent, 261);
    }

    public static void startWiFiRequest(Activity caller, String message, int requestCode, boolean services, boolean silent) {
        caller.startActivityForResult(
                new Intent(caller, WiFiControlSupportActivity.class).putExtra("msg", message).putExtra("silent", silent).putExtra("mode", false).putExtra("services", services)
                , requestCode
        );
    }

    /**
     * Dismissing here keeps the dialog window from outliving the activity, and unregistering
     * detaches this client from the executor while paused.
     */
    @Override
    protected final void onPause() {
        if (dialog != null)
            dialog.dismiss();
        JobExecutor jobExecutor = getJobExecutor();
        if (jobExecutor != null)
            jobExecutor.unregister(this);
        super.onPause();
    }

    @Override
    public final <V,T extends CancelableJob<V>> JobListener<V,T> getListener(T cancelableJob) {
        return new JobListener<V,T>() {
            @Override
            public void onResult(T job, V result) {
                // An enabling job returns RESULT_OK through finishWithMode, and a disabling job
                // also returns RESULT_OK, set directly.
                if (((ServiceToggleJob)job).enabled)
                    finishWithMode(true);
                else {
                    setResultCode(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(T job, JobException e) {
                finishWithToggle(job);
            }

            // Unlike onResult, this returns RESULT_FIRST_USER + 1 and undoes the toggle; onFailure
            // undoes it without setting a code, leaving the last result set, which is
            // RESULT_CANCELED by Android default when none was.
            @Override
            public void onSuccess(T job) {
                setResultCode(RESULT_FIRST_USER + 1);
                finishWithToggle(job);
            }

            // Reverts the WiFi change before closing
            private void finishWithToggle(T job) {
                // The reverse job flips the enabled value, runs with no listener, and the activity
                // finishes without waiting for it.
                if (job instanceof ServiceToggleJob)
                    getJobExecutor().execute(null, new ServiceToggleJob(wifiStatus, getContextService().serverConnectionManager, !((ServiceToggleJob)job).enabled, false));
                finish();
            }
        };
    }

    @Override
    public final <V,T extends CancelableJob<V>> void showProgress(String key, boolean show, T cancelableJob) {

    }

    /**
     * With a pending service extra the result intent carries it back to the caller; without one
     * only the code is set, with no data intent.
     */
    private void setResultCode(int resultCode) {
        Intent intent = new Intent();
        Parcelable pendingService = getIntent().getParcelableExtra("extra.pending.service");
        if (pendingService != null) {
            intent.putExtra("extra.pending.service", pendingService);
            setResult(resultCode, intent);
        }
        else
            setResult(resultCode);
    }

}
