/*
 * Shows a ResetAllDialog fragment tagged "dialog" as soon as the activity is created, without
 * setting a layout of its own.
 */
package com.welrira.ui.activity.menus.settings;

import android.os.Bundle;

import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.menus.settings.dialogs.ResetAllDialog;

public class SettingsRestoreDefaultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ResetAllDialog.newInstance().show(getSupportFragmentManager(), "dialog");
    }
}
