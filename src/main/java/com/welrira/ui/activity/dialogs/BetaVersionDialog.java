/*
 * A confirmation dialog shows the beta information message with a single OK button. It cannot be
 * dismissed by back press or outside touch, so the hosting activity learns of the closing only
 * through its listener callback, which it must implement.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class BetaVersionDialog extends BaseDialog {

    private BetaVersionListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setCancelable(false);
        return new AlertDialogBuilder(getActivity())
                .setMessage(R.string.beta_info)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.betaVersionDialogAction(Button.POSITIVE);
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement BetaVersionListener; otherwise this cast throws
        // ClassCastException when the dialog is attached.
        listener = (BetaVersionListener) activity;
    }

    public interface BetaVersionListener {
        void betaVersionDialogAction(Button button);
    }

    public enum Button {
        POSITIVE
    }
}
