/*
 * Asks the user whether to view a waiting server message. The positive button dismisses the dialog
 * and opens ServerMessagesActivity from the host activity; the negative button only dismisses it.
 */
package com.welrira.ui.activity.menus.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.menus.ServerMessagesActivity;
import com.welrira.view.AlertDialogBuilder;

/**
 * The dialog displayed when there is a server message waiting
 */
public final class ServerMessageDialog extends BaseDialog {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialogBuilder(getActivity())
                .setMessage(R.string.new_message_info)
                .setPositiveButton(R.string.show, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog first, then launches the messages screen from the host
                        // activity.
                        dialog.dismiss();
                        ServerMessagesActivity.start(getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
