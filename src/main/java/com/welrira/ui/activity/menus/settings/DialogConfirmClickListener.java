/*
 * Handles the positive button of a confirmation dialog in SettingsAccountActivity, running a
 * DisablePromoVariantJob through the owner's job executor.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.DialogInterface;

import com.welrira.Orange.R;
import com.welrira.jobs.DisablePromoVariantJob;
import com.welrira.ui.utils.jobdialogs.JobExecutor;

/**
 * Confirms by sending a DisablePromoVariantJob with a progress dialog; with no executor the dialog stays
 * open.
 */
final class DialogConfirmClickListener implements DialogInterface.OnClickListener {
    private final SettingsAccountActivity owner;

    DialogConfirmClickListener(SettingsAccountActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        final JobExecutor jobExecutor = this.owner.getJobExecutor();
        if (jobExecutor != null) {
            // The owner is passed twice, once as the job client that receives results and once as
            // the activity that hosts the progress dialog.
            jobExecutor.executeForDialog(new DisablePromoVariantJob(), this.owner, this.owner, this.owner.getString(R.string.please_wait));
            // The dismissal is reached only after the job has been handed to the executor.
            dialog.dismiss();
        }
    }
}
