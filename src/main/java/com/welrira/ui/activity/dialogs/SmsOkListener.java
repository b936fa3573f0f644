/*
 * Relays an OK click on the SMS necessity dialog to its owner's notifyClosed, so OK counts as one
 * more way of closing.
 */
package com.welrira.ui.activity.dialogs;

import android.content.DialogInterface;

final class SmsOkListener implements DialogInterface.OnClickListener {

    private final SmsNecessityDialog owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.notifyClosed();
    }

    SmsOkListener(SmsNecessityDialog owner) {
        this.owner = owner;
    }
}
