/*
 * A dialog button listener tied to one ProfileBaseActivity, which finishes that activity when the
 * button is clicked and does nothing else with the dialog.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    private final ProfileBaseActivity activity;

    FinishClickListener(final ProfileBaseActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialogInterface, final int i) {
        activity.finish();
    }
}
