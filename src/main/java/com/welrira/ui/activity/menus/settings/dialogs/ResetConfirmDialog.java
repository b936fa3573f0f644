/*
 * Shows the message and reset mask that FlagSelectionDialog put into its arguments and asks for a
 * final yes or no. Yes sends that mask through SettingsReset. Every outcome, including cancel,
 * dismisses the dialog and finishes the host activity.
 */
package com.welrira.ui.activity.menus.settings.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.services.core.SettingsReset;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.view.AlertDialogBuilder;

public final class ResetConfirmDialog extends BaseDialog
{
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        String finalMessage = args.getString("extra.message");
        // A missing mask reads as 0.
        final int resetFlags = args.getInt("extra.reset_flags", 0);
        // The passed text already ends in a newline, so the appended newline leaves a blank line
        // before the closing question.
        return (new AlertDialogBuilder(this.getActivity())).setTitle(R.string.user_reset).setIcon(android.R.drawable.ic_dialog_alert).setMessage(new StringBuilder(finalMessage).append('\n').append(this.getString(R.string.ask_continue))).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // resetFlags is final so the click listener can capture it. The reset is sent
                // before dismiss and finish, while getActivity() is still attached.
                SettingsReset.send(ResetConfirmDialog.this.getActivity(), resetFlags);
                ResetConfirmDialog.this.dismiss();
                ResetConfirmDialog.this.getActivity().finish();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ResetConfirmDialog.this.dismiss();
                ResetConfirmDialog.this.getActivity().finish();
            }
        }).create();
    }

    /**
     * Cancel behaves like the no button: nothing is reset and the host activity is finished.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.dismiss();
        this.getActivity().finish();
    }
}
