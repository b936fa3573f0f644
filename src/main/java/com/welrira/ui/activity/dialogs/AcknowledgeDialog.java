/*
 * Shows a confirmation dialog whose title, message, optional checkbox prompt and hint, and button
 * labels come from the fragment arguments written by newInstance. The host activity must implement
 * Listener. onAccepted runs when the positive button is accepted, and getHostActivity runs when
 * the negative button is pressed or the dialog is cancelled. While the checkbox is visible, the
 * positive button will not close the dialog until the box is checked and shows a toast instead.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;
import com.welrira.view.LinkifiedCheckbox;

public final class AcknowledgeDialog extends BaseDialog {
    /**
     * Assigned in onAttach from the host activity; the click and cancel handlers rely on it being
     * set before they run.
     */
    private Listener listener;

    public interface Listener {
        void onAccepted();
        void getHostActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement Listener makes this cast throw
        // ClassCastException.
        this.listener = (Listener) activity;
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final String title = getArguments().getString("extra.title");
        final String message = getArguments().getString("extra.message");
        final String checkboxPrompt = getArguments().getString("extra.checkbox.prompt");
        final String checkboxHint = getArguments().getString("extra.checkbox.hint");
        final String positiveBtn = getArguments().getString("extra.positive.btn");
        final String negativeBtn = getArguments().getString("extra.negative.btn");

        final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        final AlertDialog dialog;

        final Activity activity = getActivity();
        final boolean hasCheckboxText = Formatter.isNotBlank(checkboxPrompt);

        // Inflated with no parent; the message text and the checkbox both live in this one layout,
        // which becomes the dialog's custom view.
        final View content = activity.getLayoutInflater().inflate(R.layout.linkified_dialog_content_with_checkbox, null);
        TextView textView = (TextView) content.findViewById(R.id.dialog_message);
        LinkifiedCheckbox checkBox = (LinkifiedCheckbox) content.findViewById(R.id.ack_checkbox);
        if (checkboxPrompt != null)
            checkBox.setText(checkboxPrompt);
        // A null or blank prompt hides the checkbox with GONE, which also removes the checked
        // requirement from the positive button.
        checkBox.setVisibility(hasCheckboxText && Formatter.isNotBlank(checkboxPrompt) ? View.VISIBLE : View.GONE);
        DialogViews.setLinkifiedText(textView, message);
        final CheckBox ackCheckBox = (CheckBox) content.findViewById(R.id.ack_checkbox);

        builder.setTitle(title);
        builder.setView(content);
        // The listener passed here is null because the real handler is installed on the button
        // after show.
        builder.setPositiveButton(positiveBtn, null);
        // A null or blank label leaves the dialog without a negative button.
        if (Formatter.isNotBlank(negativeBtn)) {
            builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.getHostActivity();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                listener.getHostActivity();
            }
        });
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        // Buttons can only be fetched once the dialog is shown. A plain view listener replaces the
        // positive button's handler, so a click does not close the dialog by itself and the
        // unchecked case can keep it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with a prompt set and the box unchecked, the toast shows the hint, or
                // the ack_not_checked_prompt string when the hint is blank; a hidden or checked
                // box dismisses and reports onAccepted.
                if (!ackCheckBox.isChecked() && ackCheckBox.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getActivity(),
                            Formatter.isNotBlank(checkboxHint) ? checkboxHint : getActivity().getString(R.string.ack_not_checked_prompt),
                            Toast.LENGTH_LONG).show();
                }
                else {
                    dialog.dismiss();
                    listener.onAccepted();
                }
            }
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reports a cancel to the host in the same way as the negative button.
        listener.getHostActivity();
    }

    /**
     * Every argument is stored as given, including nulls; onCreateDialog uses blank values to
     * decide whether the checkbox and negative button appear.
     */
    public static AcknowledgeDialog newInstance(String title, String message, String checkboxPrompt, String checkboxHint, String positiveBtn, String negativeBtn) {
        final AcknowledgeDialog instance = new AcknowledgeDialog();
        final Bundle arguments = new Bundle();
        arguments.putString("extra.title", title);
        arguments.putString("extra.message", message);
        arguments.putString("extra.checkbox.prompt", checkboxPrompt);
        arguments.putString("extra.checkbox.hint", checkboxHint);
        arguments.putString("extra.positive.btn", positiveBtn);
        arguments.putString("extra.negative.btn", negativeBtn);
        instance.setArguments(arguments);
        return instance;
    }

}
