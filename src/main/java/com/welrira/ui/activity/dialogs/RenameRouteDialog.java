/*
 * Lets the user edit a route name and passes the new text to the TextActionHandler whose id
 * newInstance stored. The current text lives in the text field: afterTextChanged keeps it up to
 * date, onSaveInstanceState saves it and onCreateDialog restores it, so edits survive recreation.
 * onStart looks up the OK button once the dialog exists, and afterTextChanged then keeps that
 * button enabled only for non-blank text. The soft keyboard is toggled while building the dialog
 * and toggled again on OK, dismiss and cancel.
 */
package com.welrira.ui.activity.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.ui.controller.TextActionHandler;
import com.welrira.utils.Formatter;
import com.welrira.view.AlertDialogBuilder;

public final class RenameRouteDialog extends ActionDialog implements TextWatcher {
    /**
     * Null until onStart fetches it; afterTextChanged skips the enable update while it is null.
     */
    private Button okButton;
    private EditText editText;
    /**
     * Latest text in the field; afterTextChanged sets it to null only for a null Editable.
     */
    private String text;

    public static RenameRouteDialog newInstance(TextActionHandler controller, String newInitialText) {
        RenameRouteDialog instance = new RenameRouteDialog();
        Bundle args = new Bundle();
        // Only the controller's id goes into the arguments; getActionId returns it later.
        args.putInt("param.action_id", controller.id);
        args.putInt("param.title_id", R.string.rename_route_title);
        args.putString("param.initial_text", Formatter.nullToEmpty(newInitialText));
        instance.setArguments(args);
        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String initialText = this.getArguments().getString("param.initial_text");
        this.text = initialText;
        // Saved text takes precedence over the initial text, which is used as a fallback when the
        // saved value is null.
        if (savedInstanceState != null) {
            String currentText = savedInstanceState.getString("state.current_text");
            this.text = currentText != null ? currentText : initialText;
        }
        this.editText = new EditText(this.getActivity());
        this.editText.setTag(this.getResources().getString(R.string.navi_dialog_builder_place_for_view_tag));
        this.editText.setId(1);
        this.editText.setText(this.text);
        this.editText.addTextChangedListener(this);
        // Puts the cursor after the text on first creation only; for example, an initial "Home"
        // gets selection 4.
        if (savedInstanceState == null) {
            int currentTextLength = this.text.length();
            if (currentTextLength > 0) {
                this.editText.setSelection(currentTextLength);
            }
        }
        AlertDialog.Builder builder = new AlertDialogBuilder(this.getActivity()).setTitle(this.getArguments().getInt("param.title_id")).setView(this.editText).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialogInterface, int n) {
                TextActionHandler controller = RenameRouteDialog.this.getController();
                if (controller != null) {
                    RenameRouteDialog.this.hideKeyboard();
                    dialogInterface.dismiss();
                    // handleText runs only when the text differs from the initial value. Leaving
                    // "Home" as "Home" just closes the dialog.
                    if (RenameRouteDialog.this.text != null && !initialText.equals(RenameRouteDialog.this.text)) {
                        controller.handleText(RenameRouteDialog.this.text);
                    }
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialogInterface, int n) {
                // Goes through cancel so that onCancel runs and hides the keyboard.
                dialogInterface.cancel();
            }
        });
        Dialog dialog = builder.create();
        this.getInputMethodManager().toggleSoftInput(2, 0);
        return dialog;
    }

    private void hideKeyboard() {
        this.getInputMethodManager().toggleSoftInput(0, 0);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager)this.getActivity().getSystemService("input_method");
    }

    @Override
    protected final int getActionId() {
        return this.getArguments().getInt("param.action_id");
    }

    protected final TextActionHandler getController() {
        return (TextActionHandler) super.getActionListener();
    }

    @Override
    public final void dismiss() {
        // The keyboard is hidden before the base dismiss runs.
        this.hideKeyboard();
        super.dismiss();
        super.getHost();
    }

    public final void onCancel(DialogInterface dialog) {
        this.hideKeyboard();
        super.onCancel(dialog);
        super.getHost();
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
        this.text = s != null ? s.toString() : null;
        if (this.okButton != null) {
            // Keeps OK disabled while the name is blank.
            this.okButton.setEnabled(Formatter.isNotBlank((CharSequence)this.text));
        }
    }

    public final void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog instanceof AlertDialog) {
            // The button is fetched here because it can be looked up only once the dialog exists,
            // which onCreateDialog alone does not give.
            this.okButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if (this.okButton != null) {
                this.okButton.setEnabled(Formatter.isNotBlank((CharSequence)this.text));
            }
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null; onCreateDialog then falls back to the initial text.
        outState.putString("state.current_text", this.text);
    }

}
