/*
 * Dismisses the dialog first, then calls proceed on the owning registration activity, so the next
 * step runs with the dialog gone.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;

final class ProceedListener implements DialogInterface.OnClickListener {
    private final RegistrationRequestActivity activity;

    ProceedListener(RegistrationRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
        this.activity.proceed();
    }
}
