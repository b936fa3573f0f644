/*
 * Handles the neutral button of a permission dialog by passing the permission to onNeutralClicked
 * on the controller's listener.
 */
package com.welrira.ui.controller;

import android.content.DialogInterface;

public final class PermissionNeutralListener implements DialogInterface.OnClickListener {

    private final PermissionsController controller;

    private final String permission;

    public PermissionNeutralListener(PermissionsController controller,
            String permission) {
        this.controller = controller;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionsController controller = this.controller;
        String permission = this.permission;
        // The pending dialog type is reset only inside this check, so a controller without a
        // listener keeps its pending dialog type.
        if (controller.listener != null) {
            controller.pendingDialogType = PermissionsController.DialogType.NONE;
            controller.listener.onNeutralClicked(permission);
        }
    }
}
