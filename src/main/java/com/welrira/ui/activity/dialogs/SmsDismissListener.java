/*
 * Relays a dismiss of the SMS necessity dialog to its owner's notifyClosed, so closing reaches the
 * host even without a button press.
 */
package com.welrira.ui.activity.dialogs;

import android.content.DialogInterface;

final class SmsDismissListener implements DialogInterface.OnDismissListener {

    private final SmsNecessityDialog owner;

    @Override
    public final void onDismiss(DialogInterface dismiss) {
        owner.notifyClosed();
    }

    SmsDismissListener(SmsNecessityDialog owner) {
        this.owner = owner;
    }
}
