/*
 * Positive-button handler for a permission dialog: it clears the pending dialog type and, if the
 * controller has a listener, chooses between the normal and the alternative positive callback.
 */
package com.welrira.ui.controller;

import android.content.DialogInterface;

public final class PermissionPositiveListener implements DialogInterface.OnClickListener {

    private final PermissionsController controller;
    private final boolean fromAlternative;
    private final String permission;

    public PermissionPositiveListener(PermissionsController controller,
            boolean fromAlternative, String permission) {
        this.controller = controller;
        this.fromAlternative = fromAlternative;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionsController controller = this.controller;
        boolean fromAlternative = this.fromAlternative;
        String permission = this.permission;
        controller.pendingDialogType = PermissionsController.DialogType.NONE;

        if (controller.listener == null) {
            return;
        }
        // Any earlier retry, or a dialog built as the alternative, routes to
        // onPositiveAlternativeAction. For example, dialogRetries 0 with fromAlternative false
        // calls onPositiveClicked, while dialogRetries 1 calls the alternative.
        if (controller.dialogRetries > 0 || fromAlternative) {
            controller.listener.onPositiveAlternativeAction(permission);
        } else {
            controller.listener.onPositiveClicked(permission);
        }
    }
}
