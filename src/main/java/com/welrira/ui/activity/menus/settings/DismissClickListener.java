/*
 * Shares one dialog button listener that closes whichever dialog it is attached to by passing that
 * dialog to ProfileBaseActivity.dismissDialog.
 */
package com.welrira.ui.activity.menus.settings;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    static final DialogInterface.OnClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    public final void onClick(final DialogInterface dialogInterface, final int i) {
        ProfileBaseActivity.dismissDialog(dialogInterface);
    }
}
