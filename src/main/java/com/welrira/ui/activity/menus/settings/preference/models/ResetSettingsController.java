/*
 * Attaches or removes the click handlers of the screen's two reset entries. Both listeners are
 * created once with the controller, and bind sets or clears them by key. resume and refresh attach
 * them, while pause and release remove them, so a click while the screen is paused does nothing.
 * An entry missing from the screen is skipped.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.settings.SettingsDialogLauncherActivity;
import com.welrira.ui.activity.menus.settings.SettingsRestoreDefaultActivity;

/**
 * The reset screen: one entry restores every default setting, the other lets the user pick which
 * of their data to clear. The entries act only while the screen is in front.
 */
public final class ResetSettingsController {

    private final Context context;
    private final PreferenceFinder finder;

    private final Preference.OnPreferenceClickListener restoreDefaultsListener = new Preference.OnPreferenceClickListener() {
        @Override
        public final boolean onPreferenceClick(Preference preference) {
            context.startActivity(new Intent(context, SettingsRestoreDefaultActivity.class));
            // Returning true consumes the click, so no default handling of the preference follows;
            // the other listener does the same.
            return true;
        }
    };

    private final Preference.OnPreferenceClickListener userResetListener = new Preference.OnPreferenceClickListener() {
        @Override
        public final boolean onPreferenceClick(Preference preference) {
            // The launcher shows the choice of data groups, then the confirmation.
            SettingsDialogLauncherActivity.launch((Activity) context, SettingsDialogHelper.DIALOG_SETTINGS_CLEANUP, null);
            // The cast requires the context given to the constructor to be an Activity; any other
            // Context throws here.
            return true;
        }
    };

    public ResetSettingsController(Context context, PreferenceFinder finder) {
        this.context = context;
        this.finder = finder;
    }

    private void bind(boolean active) {
        final Preference restoreDefaults = finder.findPreferenceByKey("key_default_settings");
        if (restoreDefaults != null) {
            // Passing null removes the listener, leaving the preference with its normal click
            // behaviour.
            restoreDefaults.setOnPreferenceClickListener(active ? restoreDefaultsListener : null);
        }
        final Preference userReset = finder.findPreferenceByKey("key_user_reset");
        if (userReset != null) {
            userReset.setOnPreferenceClickListener(active ? userResetListener : null);
        }
    }

    public final void resume() {
        bind(true);
    }

    public final void pause() {
        bind(false);
    }

    public final void refresh() {
        // This is the same as resume; calling it while already bound just sets the same listeners
        // again.
        bind(true);
    }

    public final void release() {
        bind(false);
    }
}
