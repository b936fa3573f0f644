/*
 * Asks whether to restore default settings. Yes sends a SettingsReset with -1 and then, like no
 * and cancel, dismisses the dialog and finishes the host activity.
 */
package com.welrira.ui.activity.menus.settings.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welrira.Orange.R;
import com.welrira.services.core.SettingsReset;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.view.AlertDialogBuilder;

public final class ResetAllDialog extends BaseDialog
{
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());

        builder.setTitle(R.string.default_settings).setMessage(R.string.default_settings_delete_ack).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // -1 has every bit set in two's complement, unlike the mask of chosen bits that
                // ResetConfirmDialog sends.
                SettingsReset.send(ResetAllDialog.this.getActivity(), -1);
                ResetAllDialog.this.dismissAndFinish();
            }

        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                ResetAllDialog.this.dismissAndFinish();
            }
        });
        return builder.create();
    }

    public static DialogFragment newInstance()
    {
        return new ResetAllDialog();
    }

    /**
     * Used by both buttons and by onCancel, so every outcome also finishes the host activity.
     */
    private void dismissAndFinish()
    {
        dismiss();
        getActivity().finish();
    }

    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        dismissAndFinish();
    }
}
