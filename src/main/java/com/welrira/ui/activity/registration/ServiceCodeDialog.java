/*
 * Dialog fragment that asks for a service code in one text field, which may be pre-filled with an
 * earlier code from the "param.code" argument. onCreate builds the field, and onCreateDialog wraps
 * it in an alert whose OK button is enabled only when there is text. onAttach takes the host
 * activity as the listener if it implements ServiceCodeListener. Pressing OK passes the field's
 * raw text to onServiceCodeEntered.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public final class ServiceCodeDialog extends BaseDialog {
    private ServiceCodeListener listener;
    private EditText codeInput;

    public ServiceCodeDialog() {}

    /**
     * The code is stored in the arguments bundle, where onCreate reads it back.
     */
    public static ServiceCodeDialog newInstance(String previousPinCode) {
        final Bundle bundle = new Bundle();
        bundle.putString("param.code", previousPinCode);
        final ServiceCodeDialog dialog = new ServiceCodeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.codeInput = new EditText(getActivity());
        this.codeInput.setTag(getResources().getString(R.string.navi_dialog_builder_place_for_view_tag));
        final String previousPinCode = getArguments().getString("param.code");
        // A blank or null code leaves the field empty.
        if (Formatter.isNotBlank(previousPinCode))
            this.codeInput.setText(previousPinCode);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once here. If the field starts with non-blank text, the watcher below never
        // changes OK, so OK stays enabled even after the text is cleared.
        final boolean initiallyHasText = this.codeInput.getText() != null &&
                Formatter.isNotBlank(this.codeInput.getText().toString());
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.enter_service_code);
        builder.setView(this.codeInput);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                ServiceCodeDialog.this.listener.onServiceCodeEntered(ServiceCodeDialog.this.codeInput.getText().toString());
            }
        });
        // OK starts enabled when the field has any characters, whitespace included, because this
        // check uses length rather than blankness.
        final Dialog dialog = builder.createWithEnabledButtons(this.codeInput.length() > 0, new int[]{DialogInterface.BUTTON_POSITIVE});
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no use
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // no use
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Example: if the dialog opens empty, typing one character enables OK and deleting
                // it disables OK again.
                if (!initiallyHasText && dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 0);
                }

            }
        });

        return dialog;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement ServiceCodeListener, listener stays unset.
        if (activity instanceof ServiceCodeListener) {
            this.listener = (ServiceCodeListener) activity;
        }
    }

    public interface ServiceCodeListener {
        void onServiceCodeEntered(String code);
    }
}
