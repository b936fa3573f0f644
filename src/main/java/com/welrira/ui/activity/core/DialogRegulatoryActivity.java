/*
 * Supplies the dialog-style regulatory screen's EULA actions. Viewing the EULA runs a job behind a
 * dialog and shows the returned text as a yes/no dialog, and downloading runs a file job behind a
 * "please wait" dialog. A toast reports the folder where the files were saved, and a static helper
 * opens this screen in EULA-update mode.
 */
package com.welrira.ui.activity.core;

import android.app.Activity;

import com.welrira.Orange.R;
import com.welrira.jobs.GetCTEULAJob;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.EulaFilesJob;
import com.welrira.jobs.EulaJob;
import com.welrira.net.protocol.errors.EulaResponse;
import com.welrira.ui.activity.dialogs.EulaDialog;
import com.welrira.ui.activity.registration.RegistrationAction;
import com.welrira.utils.DataChunkParcelable;

public class DialogRegulatoryActivity extends AbstractDialogRegulatoryActivity {
    @Override
    protected final void openEulaLink() {
        getJobExecutor().executeWithDialog(new BaseActivity.JobCallback() {
            @Override
            public void onResult(CancelableJob job, Object result) {
                // The job result is cast to EulaResponse, so the EulaJob result must be of that
                // type.
                EulaResponse eulaResult = (EulaResponse) result;

                // If the activity is not resumed when the result arrives, the result is dropped
                // and no dialog appears.
                if (getResumed()) {
                    EulaDialog dialog = EulaDialog.newYesNoInstance(eulaResult.getEula());
                    dialog.show(getSupportFragmentManager(), "eula.dialog");
                }
            }
        }, new EulaJob(getContextService().getClientConfig()), this);
    }

    @Override
    protected final void openDownloadFolder(String eulaFolder) {
        this.showToast(getString(com.welrira.Orange.R.string.eula_saved) + "\n" + eulaFolder);
    }

    @Override
    protected final void loadEulaJob(GetCTEULAJob.ResultType type) {
        getJobExecutor().executeForDialog(
                new EulaFilesJob(getContextService().getClientConfig()),
                this, this,
                getString(com.welrira.Orange.R.string.please_wait));
    }

    /**
     * The two boolean flags are passed as false and true, and their meaning is defined by
     * startRegulatoryActivityWithParcel.
     */
    public static void startEulaUpdate(Activity parent, int requestCode, DataChunkParcelable contextToken, RegistrationAction action) {
        startRegulatoryActivityWithParcel(parent, false, requestCode,
                action, true, AbstractRegulatoryActivity.Mode.EULA_UPDATE, contextToken, DialogRegulatoryActivity.class);
    }

}
