/*
 * Neutral-button handler for a permission dialog that clears the pending dialog type and reports
 * the permission, doing both only when the controller has a listener.
 */
package com.welrira.ui.controller;

import android.content.DialogInterface;

public final class PermissionNeutralFallbackListener implements DialogInterface.OnClickListener {

    private final PermissionsController controller;
    private final String permission;

    public PermissionNeutralFallbackListener(PermissionsController controller,
            String permission) {
        this.controller = controller;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionsController controller = this.controller;
        String permission = this.permission;
        // With no listener, the pending dialog type stays as it was, unlike in the negative and
        // positive handlers.
        if (controller.listener != null) {
            controller.pendingDialogType = PermissionsController.DialogType.NONE;
            controller.listener.onNeutralClicked(permission);
        }
    }
}
