/*
 * Dialog button listener that hands its stored action to the activity's static runNow on any
 * press, ignoring which button was pressed.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.content.DialogInterface;

final class RunnableDialogOkListener implements DialogInterface.OnClickListener {
    private final Runnable action;

    RunnableDialogOkListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsDebugActivity.runNow(action);
    }
}
