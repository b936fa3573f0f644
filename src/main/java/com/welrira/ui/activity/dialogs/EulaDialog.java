/*
 * Shows regulatory text in a dialog that offers either a single Close button or Yes and No,
 * depending on the close argument. Each button has its own listener class that calls one of the
 * notify methods. Each notify method passes the matching ShowEulaAction to the helper inherited
 * from EulaLinkDialog.
 */
package com.welrira.ui.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.RegulatoryHelper;
import com.welrira.view.AlertDialogBuilder;

public final class EulaDialog extends EulaLinkDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String eula = getArguments().getString("eula");
        boolean close = getArguments().getBoolean("close");

        // Together with the builder's setCancelable, this stops back presses and outside touches
        // from dismissing the dialog, so it is closed through its buttons.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialogBuilder(getActivity())
                .setTitle(R.string.regulations_title)
                .setMessage(eula)
                .setCancelable(false);

        if (close) {
            // The close variant reports NEUTRAL_CLICKED even though it sits in the positive button
            // slot.
            builder.setPositiveButton(R.string.close, new EulaCloseListener(this));
        } else {
            builder.setPositiveButton(R.string.yes, new EulaAcceptListener(this))
                    .setNegativeButton(R.string.no, new EulaDeclineListener(this));
        }

        return builder.create();
    }

    void notifyNeutralClicked() {
        helper.onAction(RegulatoryHelper.ShowEulaAction.NEUTRAL_CLICKED);
    }

    void notifyPositiveClicked() {
        helper.onAction(RegulatoryHelper.ShowEulaAction.POSITIVE_CLICKED);
    }

    void notifyNegativeClicked() {
        helper.onAction(RegulatoryHelper.ShowEulaAction.NEGATIVE_CLICKED);
    }

    public static EulaDialog newInstance(String message) {
        return createInstance(message, true);
    }

    public static EulaDialog newYesNoInstance(String message) {
        return createInstance(message, false);
    }

    /**
     * close selects the button set: true for newInstance, false for newYesNoInstance.
     */
    private static EulaDialog createInstance(String eula, boolean close) {
        EulaDialog instance = new EulaDialog();

        Bundle arguments = new Bundle();
        arguments.putString("eula", eula);
        arguments.putBoolean("close", close);

        instance.setArguments(arguments);
        return instance;
    }
}
