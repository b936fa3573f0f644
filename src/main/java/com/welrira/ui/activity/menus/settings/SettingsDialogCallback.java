/*
 * Callback that receives the SettingsDialogHelper and an untyped parameter array when a settings
 * dialog reports its result.
 */
package com.welrira.ui.activity.menus.settings;

import com.welrira.ui.activity.menus.SettingsDialogHelper;

public interface SettingsDialogCallback {
    void onResult(SettingsDialogHelper dialogHelper, Object[] params);
}
