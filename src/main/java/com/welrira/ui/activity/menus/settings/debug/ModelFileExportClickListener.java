/*
 * Saves the detector model of the navigation session store to a text file in the app's external
 * files directory and reports the outcome in a short toast.
 */
package com.welrira.ui.activity.menus.settings.debug;

import android.view.View;
import android.widget.Toast;

import com.welrira.services.context.ContextService;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.DaylightSensorService;

import java.io.File;

final class ModelFileExportClickListener implements View.OnClickListener {
    private final SettingsDebugActivity activity;
    private final ContextService contextService;

    @Override
    public final void onClick(View v) {
        SettingsDebugActivity activity = this.activity;
        CoreService coreService = contextService;
        // The file is model.txt directly under the directory from getExternalFilesDir(null); if
        // that returns null, java.io.File treats the name as a relative path.
        File file = new File(activity.getExternalFilesDir(null), "model.txt");
        // Only a DaylightSensorService exposes a model that can be saved; any other holder makes the
        // click do nothing, with no toast.
        if (coreService.navigationService.sessionStore instanceof DaylightSensorService) {
            boolean success = ((DaylightSensorService) coreService.navigationService.sessionStore).getDetector().saveToFile(file);
            // The toast text follows the boolean returned by saveToFile.
            Toast.makeText(activity, success ? "Succeed" : "fail", Toast.LENGTH_SHORT).show();
        }
    }

    ModelFileExportClickListener(SettingsDebugActivity activity, ContextService contextService) {
        this.activity = activity;
        this.contextService = contextService;
    }
}
