/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.welrira.ui.activity.core;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
