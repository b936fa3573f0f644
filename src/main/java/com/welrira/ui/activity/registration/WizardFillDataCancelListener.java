/*
 * A button click returns the fill-data wizard to its nickname entry step through
 * resetToNicknameEntry.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

final class WizardFillDataCancelListener implements DialogInterface.OnClickListener {
    private final WizardFillDataActivity activity;

    WizardFillDataCancelListener(WizardFillDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        this.activity.resetToNicknameEntry();
    }
}
