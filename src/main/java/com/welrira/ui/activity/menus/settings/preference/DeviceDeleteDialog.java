package com.welrira.ui.activity.menus.settings.preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.AutostartSettingsListener;
import com.welrira.view.AlertDialogBuilder;

public final class DeviceDeleteDialog {

    public final CommonPreferenceActivity activity;

    final AutostartSettingsListener model;

    public DeviceDeleteDialog(CommonPreferenceActivity activity, AutostartSettingsListener model) {
        this.activity = activity;
        this.model = model;
    }

    /**
     * The message depends on isMulti. Only the yes button gets a listener, which later calls
     * model.deleteDevice with this same position and flag. No just closes the dialog.
     */
    final void confirmDelete(final int position, final boolean isMulti) {
        new AlertDialogBuilder(activity).setMessage(isMulti ? R.string.confirm_delete_all_devices : R.string.confirm_delete_device)
                .setPositiveButton(R.string.yes,
                        new DeleteConfirmClickListener(this, position, isMulti))
                .setNegativeButton(R.string.no, null)
                .show();
    }

}
