/*
 * Shows a stored ServerMessage, with the date as the title and the content as a linkified view,
 * and reports the user's choice to the hosting activity through NotificationListener. newInstance
 * packs the message into the arguments, and onCreateDialog unpacks it into the message field. The
 * option listeners and delete buttons read that field when clicked. A message with answers gets
 * buttons built from its answers plus a neutral delete button; a message without answers gets OK
 * plus a delete on the negative button.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.IdLabelType;
import com.welrira.net.protocol.objects.ServerMessage;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.AlertDialogBuilder;

public final class NotificationDialog extends BaseDialog {
    /**
     * Set in onCreateDialog and read by every click handler, so it stays null until the dialog has
     * been built.
     */
    ServerMessage message;
    NotificationListener listener;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.message = ServerMessage.fromStorage(DataChunkParcelable.readFromBundle(this.getArguments(), "message"));
        String date = this.getArguments().getString("date");
        AlertDialogBuilder builder = new AlertDialogBuilder(this.getActivity());
        builder.setTitle(date).setView(DialogViews.createLinkifiedView(this.getActivity(), this.message.content, null));
        if (NotificationDialog.hasOptions(this.message)) {
            // Answers whose type is neither 0 nor 1 get no button.
            for (IdLabelType answer : this.message.answers) {
                // answer type 0 goes on the positive button, type 1 on the negative one
                switch (answer.type) {
                    case 0: {
                        builder.setPositiveButton(answer.label, new PositiveOptionListener(this, answer));
                        continue;
                    }
                    case 1: {
                        builder.setNegativeButton(answer.label, new NegativeOptionListener(this, answer));
                    }
                }
            }
            // With answers present, the positive and negative slots may be taken by answers, so
            // delete goes on the neutral button.
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int n) {
                    NotificationDialog.this.listener.onDelete(NotificationDialog.this.message);
                }
            });
        } else {
            // OK has no listener and only closes the dialog; delete takes the negative slot here.
            builder.setPositiveButton(R.string.ok, null).setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int n) {
                    NotificationDialog.this.listener.onDelete(NotificationDialog.this.message);
                }
            });
        }
        // Buttons are disabled only when the message has answers and questionAnswered is TRUE. A
        // null or FALSE questionAnswered, or an empty answer list, leaves them enabled.
        boolean buttonsEnabled = !(NotificationDialog.hasOptions(this.message)
                && this.message.questionAnswered != null && this.message.questionAnswered.booleanValue());
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; the
        // neutral button's value (-3) is not passed.
        return builder.createWithEnabledButtons(buttonsEnabled, -1, -2);
    }

    /**
     * A null answers list counts the same as an empty one: no options.
     */
    private static boolean hasOptions(ServerMessage message) {
        return message.answers != null && !message.answers.isEmpty();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement NotificationListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (NotificationListener)activity;
    }

    public static NotificationDialog newInstance(ServerMessage message, String date) {
        NotificationDialog dialog = new NotificationDialog();
        Bundle args = new Bundle();
        args.putParcelable("message", DataChunkParcelable.fromBuilder(message));
        args.putString("date", date);
        dialog.setArguments(args);
        return dialog;
    }

    public interface NotificationListener {
        public void onOptionSelected(ServerMessage message, IdLabelType answer);

        public void onDelete(ServerMessage message);
    }

}
