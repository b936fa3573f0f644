/*
 * Negative-button handler for one server-supplied answer. On click it reads the
 * NotificationDialog's message field at that moment and passes it, with the stored answer, to the
 * dialog's listener.onOptionSelected.
 */
package com.welrira.ui.activity.dialogs;

import android.content.DialogInterface;

import com.welrira.net.protocol.objects.IdLabelType;

final class NegativeOptionListener implements DialogInterface.OnClickListener {
    final NotificationDialog dialog;

    final IdLabelType answer;

    NegativeOptionListener(NotificationDialog dialog, IdLabelType answer) {
        this.dialog = dialog;
        this.answer = answer;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.dialog.listener.onOptionSelected(this.dialog.message, this.answer);
    }
}
