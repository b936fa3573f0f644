package com.welrira.ui.activity.menus.settings.preference;

import android.content.DialogInterface;

public final class DeleteDialogClickListener implements DialogInterface.OnClickListener {
    private final DeviceDeleteDialog dialog;
    private final int position;

    public DeleteDialogClickListener(DeviceDeleteDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // list item 0 deletes the selected device, item 1 deletes all devices
        switch (which) {
            // Any other index matches no case and is ignored, so nothing is deleted or confirmed.
            case 0:
                this.dialog.confirmDelete(this.position, false);
                return;
            case 1:
                this.dialog.confirmDelete(this.position, true);
                break;
        }
    }
}
