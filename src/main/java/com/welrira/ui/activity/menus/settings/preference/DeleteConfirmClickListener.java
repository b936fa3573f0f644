/*
 * Runs the deletion once the user confirms: it keeps the owning dialog, the list position and
 * whether all devices were chosen, and passes the last two to the dialog's model.
 */
package com.welrira.ui.activity.menus.settings.preference;

import android.content.DialogInterface;

final class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    private final DeviceDeleteDialog dialog;

    private final int position;
    private final boolean isMulti;

    DeleteConfirmClickListener(DeviceDeleteDialog dialog, int position, boolean isMulti) {
        this.dialog = dialog;
        this.position = position;
        this.isMulti = isMulti;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.model.deleteDevice(position, this.isMulti);
    }
}
