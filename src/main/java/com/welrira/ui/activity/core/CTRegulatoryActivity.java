/*
 * Loads the agreement for the MY_CT mode with GetCTEULAJob behind a wait dialog. A SHOW result
 * opens EulaDialog with the plaintext terms, and any other result downloads the single agreement
 * URL through the base flow. Reaching the download folder finishes with OK, and jobs of other
 * types fall back to the base listeners.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;

import com.welrira.Orange.R;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.GetCTEULAJob;
import com.welrira.net.protocol.errors.EulaUrlResponse;
import com.welrira.net.protocol.objects.EulaUrl;
import com.welrira.net.protocol.objects.EulaUrls;
import com.welrira.ui.activity.dialogs.EulaDialog;
import com.welrira.ui.activity.registration.RegistrationAction;
import com.welrira.ui.utils.jobdialogs.JobListener;

public class CTRegulatoryActivity extends AbstractDialogRegulatoryActivity {

    @Override
    protected final void loadEulaJob(GetCTEULAJob.ResultType message) {
        // This activity is both job client and listener source, so the result comes back through
        // getListener below.
        getJobExecutor().executeForDialog(new GetCTEULAJob(message), this, this, getString(R.string.please_wait));
    }

    @Override
    protected final void openDownloadFolder(String path) {
        finishWithResult(Activity.RESULT_OK);
    }

    @Override
    protected final void openEulaLink() {
        super.requestEula(GetCTEULAJob.ResultType.SHOW);
    }

    @Override
    public final <V, T extends CancelableJob<V>> JobListener getListener(T job) {
        if (job instanceof GetCTEULAJob) {
            // A new listener is built on each call; a failure shows the described error as a
            // message.
            return new JobListener() {
                @Override
                public final void onResult(CancelableJob job, Object value) {
                    EulaUrlResponse eulaResponse = (EulaUrlResponse) value;
                    // The job's own result type decides: SHOW displays the text, and every other
                    // type downloads.
                    switch (((GetCTEULAJob) job).resultType) {
                        case SHOW:
                            EulaDialog.newYesNoInstance(eulaResponse.getEulaPlaintext()).show(getSupportFragmentManager(), "eula.dialog");
                            break;
                        case GET:
                        default:
                            downloadEulaFiles(new EulaUrls(new EulaUrl[]{eulaResponse.getCtEulaUrl()}));
                            break;
                    }
                }

                @Override
                public final void onSuccess(CancelableJob job) {
                    finishWithResult(Activity.RESULT_CANCELED);
                }

                @Override
                public final void onFailure(CancelableJob job, JobException exception) {
                    showMessage(exception.describe(CTRegulatoryActivity.this));
                }
            };
        }
        return super.getListener(job);
    }

    /**
     * No download.only flag, so onServiceBound shows the terms when isEulaRequired says so;
     * confirm.ack is false.
     */
    public static void startForResult(Activity activity, int code){
        startRegulatoryActivity(activity, false, code, RegistrationAction.DEFAULT, Mode.MY_CT, CTRegulatoryActivity.class);
    }

    /**
     * download.only is set, so unless a permission request starts, onServiceBound fetches the
     * agreement for saving at once.
     */
    public static void start(Activity activity){
        startRegulatoryActivity(activity, true, 856, RegistrationAction.DEFAULT, Mode.MY_CT, CTRegulatoryActivity.class);
    }
}
