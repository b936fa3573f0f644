/*
 * Gives the e-mail registration screens one shared helper, the nested RegistrationPresenter, which
 * reads the device's Google account names and builds dialogs from them. The activity creates the
 * presenter on first use. initEmailInput, isAccountReady and the pickers refresh the names first,
 * while isEmailAllowed and getItems read whatever array was cached last. The dialog buttons hand
 * their work to AddAccountClickListener, ChoiceTextListener and CancelListener, which each receive
 * the presenter.
 */
package com.welrira.ui.activity.registration;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.utils.AccountHasher;
import com.welrira.view.AlertDialogBuilder;

/**
 * Base for the registration screens where the user enters an e-mail address. The address can be
 * typed or picked from the Google accounts on the device; with no account there, the screen offers
 * to add one.
 */
public abstract class RegistrationBaseActivity extends BaseActivity implements StringArraySource {

    private RegistrationPresenter registrationPresenter;

    private RegistrationPresenter getPresenter() {
        // Created on first use, so the accounts are read only once the screen needs them.
        if (registrationPresenter == null) {
            registrationPresenter = new RegistrationPresenter(this);
        }
        return registrationPresenter;
    }

    protected final EditText getEmailEditText() {
        return (EditText) findViewById(R.id.accountEmail);
    }

    protected final String getEnteredEmail() {
        final EditText emailEditText = getEmailEditText();
        // Spaces around the text are dropped; when the current layout has no such field, the
        // result is null.
        return emailEditText != null ? emailEditText.getText().toString().trim() : null;
    }

    /**
     * Reads the device accounts again and makes the field an e-mail input.
     */
    protected final void initEmailInput() {
        getPresenter().refresh();
        final EditText emailEditText = getEmailEditText();
        if (emailEditText != null) {
            // Set in code, so it replaces whatever input type the layout gave the field.
            emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * An address is allowed when it is one of the device's accounts, or when the device has no
     * account to choose from.
     */
    protected final boolean isEmailAllowed(String email) {
        final String[] choices = getPresenter().getItems();
        // With no accounts, any text passes, even an empty one; nothing here checks the address's
        // form.
        if (choices.length == 0) {
            return true;
        }
        for (String choice : choices) {
            // Letter case is ignored, so an entry differing from an account only in case is
            // allowed. A null email matches nothing and is rejected whenever accounts exist.
            if (choice.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    protected final void showEmailPicker() {
        // Picks into the activity's own e-mail field. If that field is null, only the no-account
        // prompt can appear.
        getPresenter().showEmailPicker(getEmailEditText());
    }

    /**
     * Fills the e-mail spinner's editor with the picked account.
     */
    protected final void showEmailChooser() {
        getPresenter().showEmailPicker();
    }

    protected final void showInvalidEmail() {
        new AlertDialogBuilder(this)
                .setMessage(R.string.email_validation_error)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * True when the device has at least one account to take the address from.
     */
    protected final boolean isAccountReady() {
        getPresenter().refresh();
        // getPresenter returns the same instance both times, so the count comes from the refresh
        // just done.
        return getPresenter().getItems().length > 0;
    }

    protected final void showNewAccountForm() {
        getPresenter().showNewAccountForm();
    }

    @Override
    public final String[] getItems() {
        return getPresenter().getItems();
    }

    /**
     * Holds the Google account names of the device and the dialogs built on them: picking one of
     * them into a field, and adding a new account (result code 54321) when there is none.
     */
    public static final class RegistrationPresenter {

        /**
         * Used for dialogs and view lookups, and held for the presenter's whole life.
         */
        final Activity activity;

        /**
         * Set while the add-account prompt is shown, so repeated resumes do not stack it.
         */
        boolean addAccountPending;

        /**
         * Never null: it starts empty, and refresh swaps a null result for an empty array, so
         * callers can read its length directly.
         */
        String[] choices = new String[0];

        public RegistrationPresenter(Activity activity) {
            this.activity = activity;
            // The names are read at construction, so getItems has data before the first dialog.
            refresh();
        }

        public String[] getItems() {
            return choices;
        }

        public void refresh() {
            final String[] names = AccountHasher.getGoogleAccountNames(activity);
            choices = names != null ? names : new String[0];
        }

        /**
         * Picks into the editor of the screen's e-mail spinner.
         */
        public void showEmailPicker() {
            // The editor is looked up by id on each call, so it is found only when the current
            // layout holds a spinner_editor view.
            showEmailPicker((EditText) activity.findViewById(R.id.spinner_editor));
        }

        void showEmailPicker(EditText editText) {
            // Refreshed just before the dialog is chosen, so an account added in the meantime is
            // offered.
            refresh();
            // The empty case is checked before the editor, so the add-account prompt appears even
            // when there is no field to fill.
            if (choices.length == 0) {
                // Nothing to pick: offer to add an account; declining keeps the screen.
                new AlertDialogBuilder(activity)
                        .setTitle(R.string.choose_email)
                        .setMessage(R.string.email_registration_info)
                        .setPositiveButton(R.string.do_continue, new AddAccountClickListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else if (editText != null) {
                // The list shows the cached names in their order; ChoiceTextListener gets the
                // presenter and the editor to fill.
                new AlertDialogBuilder(activity)
                        .setTitle(R.string.choose_email)
                        .setItems(choices, new ChoiceTextListener(this, editText))
                        .show();
            }
        }

        /**
         * Asks for a new account; cancelling leaves the screen, which cannot go on without one.
         */
        void showNewAccountForm() {
            if (!addAccountPending) {
                // The flag is set before the dialog is shown, so any further call while it stays
                // set returns at once.
                addAccountPending = true;
                new AlertDialogBuilder(activity)
                        .setTitle(R.string.additional_registration_email)
                        .setMessage(R.string.email_registration_info)
                        .setPositiveButton(R.string.do_continue, new AddAccountClickListener(this))
                        .setOnCancelListener(new CancelListener(this))
                        .show();
            }
        }
    }
}
