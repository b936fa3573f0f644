/*
 * Stateless dialog button listener shared through one static instance. Any press, whatever its
 * button index, goes to the activity's static cancelDialog.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    static final DialogInterface.OnClickListener CANCEL_LISTENER = new DialogCancelListener();

    private DialogCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsDebugActivity.cancelDialog(dialog);
    }
}
