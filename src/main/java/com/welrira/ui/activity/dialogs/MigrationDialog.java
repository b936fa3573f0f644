/*
 * Shows a migration notice with one OK button; pressing OK and cancelling both call the host
 * activity's onOkClicked.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class MigrationDialog extends BaseDialog {

    public interface Listener {
        void onOkClicked();
    }

    private Listener listener;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach; a host not implementing Listener makes the cast throw
        // ClassCastException.
        listener = (Listener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling is treated like OK, so the host gets the same callback whichever way the
        // dialog closes.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onOkClicked();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialogBuilder(getActivity())
                .setMessage(R.string.oi_migration)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Null only if no activity has been attached yet.
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                })
                .create();
    }
}
