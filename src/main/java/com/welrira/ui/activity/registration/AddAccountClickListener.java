/*
 * Handles a dialog's click by opening the system add-account settings screen, with the result
 * coming back to the presenter's activity. The presenter's addAccountPending flag is cleared once
 * that screen has been launched.
 */
package com.welrira.ui.activity.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

final class AddAccountClickListener implements DialogInterface.OnClickListener {
    private final RegistrationBaseActivity.RegistrationPresenter owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final RegistrationBaseActivity.RegistrationPresenter currentOwner = this.owner;
        dialog.dismiss();
        final Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
        // The account_types extra, which limits the choice to "com.google" accounts, is only added
        // from API 18 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String[] accountTypes = new String[]{"com.google"};
            intent.putExtra("account_types", accountTypes);
        }

        currentOwner.activity.startActivityForResult(intent, 54321);
        currentOwner.addAccountPending = false;
    }

    AddAccountClickListener(RegistrationBaseActivity.RegistrationPresenter owner) {
        this.owner = owner;
    }
}
