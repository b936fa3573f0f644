/*
 * Negative-button handler for a permission dialog: it always clears the controller's pending
 * dialog type, then reports the permission to the controller's listener if one is set.
 */
package com.welrira.ui.controller;

import android.content.DialogInterface;

public final class PermissionNegativeListener implements DialogInterface.OnClickListener {

    private final PermissionsController controller;
    private final String permission;

    public PermissionNegativeListener(PermissionsController controller,
            String permission) {
        this.controller = controller;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionsController controller = this.controller;
        String permission = this.permission;
        // Cleared before the listener check, so the pending dialog type resets even when no
        // listener is registered.
        controller.pendingDialogType = PermissionsController.DialogType.NONE;

        if (controller.listener != null) {
            controller.listener.onNegativeClicked(permission);
        }
    }
}
