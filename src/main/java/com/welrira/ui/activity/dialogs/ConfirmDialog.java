/*
 * Confirmation dialog whose hosting activity must implement RegulatoryHelper.ButtonListener.
 * newInstance stores a message and an optional question in the arguments, and onCreateDialog
 * chooses the dialog's form from them. With a question, the dialog shows yes and no buttons that
 * report POSITIVE or NEGATIVE. Without one, it shows a single OK button, and both OK and
 * cancelling report NEUTRAL.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.RegulatoryHelper;
import com.welrira.view.AlertDialogBuilder;

public final class ConfirmDialog extends BaseDialog {
    private RegulatoryHelper.ButtonListener listener;

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = this.getArguments().getString("message");
        String question = this.getArguments().getString("question");
        // A null question, as from newInstance(msg, null), skips this branch and builds the
        // single-button form below.
        if (question != null) {
            // The yes/no form cannot be cancelled, so the listener always receives POSITIVE or
            // NEGATIVE rather than a silent close.
            this.setCancelable(false);
            return new AlertDialogBuilder(this.getActivity()).setMessage(message + "\n\n" + question).setTitle(R.string.confirm).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int n) {
                    ConfirmDialog.this.listener.onButton(RegulatoryHelper.Button.POSITIVE);
                    dialogInterface.dismiss();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int n) {
                    ConfirmDialog.this.listener.onButton(RegulatoryHelper.Button.NEGATIVE);
                    dialogInterface.dismiss();
                }
            }).create();
        }
        return new AlertDialogBuilder(this.getActivity()).setMessage(message).setTitle(R.string.confirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialogInterface, int n) {
                ConfirmDialog.this.listener.onButton(RegulatoryHelper.Button.NEUTRAL);
                dialogInterface.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            public final void onCancel(DialogInterface dialogInterface) {
                ConfirmDialog.this.listener.onButton(RegulatoryHelper.Button.NEUTRAL);
            }
        }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only the message-only form reports on cancel, because the question form is made
        // non-cancelable in onCreateDialog.
        if (this.getArguments().getString("question") == null) {
            this.listener.onButton(RegulatoryHelper.Button.NEUTRAL);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement RegulatoryHelper.ButtonListener, otherwise this cast
        // throws ClassCastException.
        this.listener = (RegulatoryHelper.ButtonListener)activity;
    }

    public static ConfirmDialog newInstance(String message, String question) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("question", question);
        dialog.setArguments(args);
        return dialog;
    }

}
