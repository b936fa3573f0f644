/*
 * Describes the runtime permissions the app asks for and the dialogs shown around each request.
 * Every Permission constant pairs a rationale dialog and a denied dialog with the Android
 * permission or group names it covers, and fromPermissionName maps a name back to its constant.
 * PermissionMessage holds a message resource and button labels, with -1 meaning a button is
 * absent. FallbackDialog instead takes its message as text set at runtime.
 */
package com.welrira.ui.model;

import android.Manifest;
import android.content.Context;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

public final class SystemPermissionModel {

    public enum Permission {

        PHONE_STATE(
                        new PermissionMessage(R.string.read_phone_state_permission_rationale_dialog_message),
                        new PermissionMessage(R.string.read_phone_state_permission_denied_dialog_message, (byte) 0),
                        Manifest.permission.READ_PHONE_STATE),

        STORAGE(
                        new PermissionMessage(R.string.storage_permission_denied_dialog_message),
                        new PermissionMessage(R.string.storage_permission_denied_dialog_message, (byte) 0),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission_group.STORAGE),

        GPS(
                        new PermissionMessage(R.string.location_permission_denied_dialog_message),
                        new PermissionMessage(R.string.location_permission_denied_dialog_message, (byte) 0),
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission_group.LOCATION),

        SMS(
                        new PermissionMessage(R.string.sms_permission_denied_dialog_message),
                        new PermissionMessage(R.string.sms_permission_denied_dialog_message, (byte) 0),
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission_group.SMS),

        CAMERA(
                        new PermissionMessage(R.string.camera_permission_denied_dialog_message),
                        new PermissionMessage(R.string.camera_permission_denied_dialog_message, (byte) 0),
                        Manifest.permission.CAMERA,
                        Manifest.permission_group.CAMERA),

        /**
         * Lists no permission names, so fromPermissionName never returns it; the resource given to
         * each FallbackDialog becomes its positive button.
         */
        AGREEMENT(
                        new FallbackDialog(R.string.orange_activation_ok),
                        new FallbackDialog(R.string.allow )),

        /**
         * No rationale dialog, so callers get null for it.
         */
        CONTACTS(
                null,
                new PermissionMessage(R.string.contacts_permission_denied_renew, (byte) 0),
                Manifest.permission.READ_CONTACTS);

        public final PermissionMessage rationaleDialog;
        public final PermissionMessage deniedDialog;
        public final String[] permissionNames;

        Permission(
                        PermissionMessage rationaleDialog,
                        PermissionMessage deniedDialog,
                        String... permissionNames) {
            this.rationaleDialog = rationaleDialog;
            this.deniedDialog = deniedDialog;
            this.permissionNames = permissionNames;
        }

        /**
         * Linear search in declaration order: the first constant listing the name wins, e.g.
         * "android.permission.CAMERA" gives CAMERA, and a name no constant lists gives null.
         */
        public static Permission fromPermissionName(String permissionName) {
            for (Permission permission : values()) {
                for (String candidate : permission.permissionNames) {
                    if (candidate.equals(permissionName))
                        return permission;
                }
            }

            return null;
        }

        public final String[] getPermissionNames() {
            // Returns a copy so callers cannot alter the array held by the constant.
            return permissionNames.clone();
        }
    }

    public static class PermissionMessage {

        public final int flags;

        private final int messageRes;

        public final int positiveRes;

        public final int negativeRes;

        public final int neutralRes;

        public PermissionMessage(int messageRes) {
            // Information dialog: only a neutral OK button, with positive and negative set to -1.
            this(messageRes, -1, -1, R.string.ok);
        }

        /**
         * The byte argument only selects this overload, which gives Allow and Cancel buttons and
         * no neutral one.
         */
        public PermissionMessage(int messageRes, byte ignored) {
            this(messageRes, R.string.allow, R.string.cancel, -1);
        }

        public PermissionMessage(int messageRes, int positiveRes, int negativeRes, int neutralRes) {
            this.flags = -1;
            this.messageRes = messageRes;
            this.positiveRes = positiveRes;
            this.negativeRes = negativeRes;
            this.neutralRes = neutralRes;
        }

        public boolean isValid() {
            return flags > 0;
        }

        public String getMessage(Context context) {
            // A non-positive resource id, such as the -1 FallbackDialog passes, yields null
            // instead of a lookup.
            return messageRes > 0 ? context.getString(messageRes) : null;
        }

        /**
         * Plain messages ignore runtime text; FallbackDialog overrides this to store it.
         */
        public void setText(String text) {
        }
    }

    private static final class FallbackDialog extends PermissionMessage {

        private final String fixedText = null;

        private String text = null;

        /**
         * The chain through the byte and char overloads ends in a parent call with no message
         * resource, the given resource as positive button, "no" as negative and no neutral button.
         */
        public FallbackDialog(int messageRes) {
            this(messageRes, (byte) 0);
        }

        private FallbackDialog(int messageRes, byte ignored) {
            this(messageRes, '\0');
        }

        private FallbackDialog(int messageRes, char ignored) {
            super(-1, messageRes, R.string.no, -1);
        }

        @Override
        public final boolean isValid() {
            return Formatter.isNotBlank(fixedText) || super.isValid();
        }

        @Override
        public final String getMessage(Context context) {
            // Only text supplied through setText is shown; blank or unset text gives null.
            return Formatter.isNotBlank(text) ? text : null;
        }

        @Override
        public final void setText(String text) {
            this.text = text;
        }

    }
}
