/*
 * Implements the regulatory flow's display hooks with dialog fragments kept in one field, so
 * hideProgress dismisses whichever dialog was created last. displayEula and startEula create a
 * dialog on every call but show it only while resumed, under the tags "regulatory" and "eula.ask";
 * isEulaRequired checks for the second of these tags. saveEulaFile hands the download to the job
 * executor together with a please-wait dialog.
 */
package com.welrira.ui.activity.core;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.dialogs.ConfirmDialog;
import com.welrira.ui.activity.dialogs.EulaLinkDialog;
import com.welrira.jobs.FileDownloadJob;
import com.welrira.net.protocol.objects.EulaUrls;

import java.io.File;

/**
 * Regulatory flow that shows its EULA and confirmation steps as dialog fragments.
 */
public abstract class AbstractDialogRegulatoryActivity extends AbstractRegulatoryActivity {

    /**
     * Only the most recent dialog is kept; once replaced, an earlier one can no longer be
     * dismissed through this field.
     */
    private BaseDialog dialog;

    @Override
    protected final boolean isEulaRequired() {
        // The EULA is treated as needed only while no fragment tagged "eula.ask" is attached.
        return this.getSupportFragmentManager().findFragmentByTag("eula.ask") == null;
    }

    @Override
    protected final void hideProgress() {
        if (this.dialog != null) {
            // Dismissing with state loss allowed avoids the exception a normal dismiss throws
            // after the activity's state was saved.
            this.dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected final void displayEula(String mainMessage, String url) {
        this.dialog = ConfirmDialog.newInstance(mainMessage, url);

        // A dialog created while paused is kept but not shown, so no fragment transaction runs
        // after state is saved.
        if (getResumed()) {
            this.dialog.show(this.getSupportFragmentManager(), "regulatory");
        }
    }

    @Override
    protected final void startEula() {
        MessageResources resources = mode.primaryText;

        String linkText = resources.getLinkText(this);

        this.dialog = EulaLinkDialog.newInstance(resources.getMessageText(this), linkText);

        if (getResumed()) {
            this.dialog.show(this.getSupportFragmentManager(), "eula.ask");
        }
    }

    @Override
    protected final void saveEulaFile(EulaUrls urls, String filename, File destinationDirectory) {
        this.getJobExecutor().executeForDialog(new FileDownloadJob(urls, filename, destinationDirectory), this, this, this.getString(R.string.please_wait));
    }
}
