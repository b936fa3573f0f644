/*
 * Yes/no confirmation for deleting one list item or the whole list, with the answer reported to
 * the hosting activity through DeleteConfirmListener. newInstance stores a list position in the
 * arguments, and Integer.MIN_VALUE stands for the whole list. onCreateDialog uses that position to
 * pick the message, and each button reads it again to choose which callback to call.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.view.AlertDialogBuilder;

public final class DeleteConfirmDialog extends BaseDialog {
    private DeleteConfirmListener listener;

    public static DeleteConfirmDialog newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("list.position", position);
        DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog();
        deleteConfirmDialog.setArguments(args);
        return deleteConfirmDialog;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // For example, newInstance(Integer.MIN_VALUE) shows confirm_delete_all, while
        // newInstance(4) shows confirm_delete.
        boolean deleteAll = this.getArguments().getInt("list.position") == Integer.MIN_VALUE;
        return new AlertDialogBuilder(this.getActivity()).setMessage(deleteAll ? R.string.confirm_delete_all : R.string.confirm_delete).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialogInterface, int n) {
                // Yes reports true; a stored position of 4 leads to onItemDeleteConfirmed(4,
                // true).
                int position = DeleteConfirmDialog.this.getArguments().getInt("list.position");
                if (position == Integer.MIN_VALUE) {
                    DeleteConfirmDialog.this.listener.onAllDeleteConfirmed(true);
                } else {
                    DeleteConfirmDialog.this.listener.onItemDeleteConfirmed(position, true);
                }
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialogInterface, int n) {
                // No reports the same target with false, so the host is told about refusals as
                // well as confirmations.
                int position = DeleteConfirmDialog.this.getArguments().getInt("list.position");
                if (position == Integer.MIN_VALUE) {
                    DeleteConfirmDialog.this.listener.onAllDeleteConfirmed(false);
                } else {
                    DeleteConfirmDialog.this.listener.onItemDeleteConfirmed(position, false);
                }
            }
        }).create();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement DeleteConfirmListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (DeleteConfirmListener)activity;
    }

    /**
     * The delete-all case reaches only onAllDeleteConfirmed; onItemDeleteConfirmed receives the
     * position given to newInstance.
     */
    public interface DeleteConfirmListener {
        public void onItemDeleteConfirmed(int position, boolean confirmed);

        public void onAllDeleteConfirmed(boolean confirmed);
    }

}
