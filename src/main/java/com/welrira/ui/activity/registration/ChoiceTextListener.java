/*
 * Puts the choice the user clicked in a dialog list into an EditText. The clicked position is used
 * directly as an index into the presenter's choices array, so the list must follow that array's
 * order.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;
import android.widget.EditText;

final class ChoiceTextListener implements DialogInterface.OnClickListener {
    private final RegistrationBaseActivity.RegistrationPresenter owner;
    private final EditText editText;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final RegistrationBaseActivity.RegistrationPresenter currentOwner = this.owner;
        final EditText editText = this.editText;
        editText.setText(currentOwner.choices[which]);

    }

    ChoiceTextListener(RegistrationBaseActivity.RegistrationPresenter owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }
}
