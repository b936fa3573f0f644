/*
 * Click listener that opens VoiceNotesActivity from the settings account activity through its
 * static open method.
 */
package com.welrira.ui.activity.menus.settings;

import android.view.View;

final class VoiceNotesClickListener implements View.OnClickListener {
    private final SettingsAccountActivity activity;

    VoiceNotesClickListener(SettingsAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        VoiceNotesActivity.open(activity);
    }
}
