/*
 * Relays a cancel of the SMS necessity dialog to its owner's notifyClosed, which reports the close
 * to the host at most once.
 */
package com.welrira.ui.activity.dialogs;

import android.content.DialogInterface;

final class SmsCancelListener implements DialogInterface.OnCancelListener {

    private final SmsNecessityDialog owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.notifyClosed();
    }

    SmsCancelListener(SmsNecessityDialog owner) {
        this.owner = owner;
    }
}
