/*
 * Decides whether Bluetooth autostart may run by combining one flag from the default settings with
 * a registration id from the persistent settings.
 */
package com.welrira.bluetooth;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.utils.Formatter;

public final class AutostartChecker implements BluetoothStateChecker {
    private final DefaultSettingsStore settings;
    private final PersistentSettingsStore persistentSettings;

    public AutostartChecker(DefaultSettingsStore settings, PersistentSettingsStore persistentSettings) {
        this.settings = settings;
        this.persistentSettings = persistentSettings;
    }

    @Override
    public final boolean isEnabled() {
        // True only if the autostart flag is set and the stored registration id is non-empty; both
        // are read on every call, so a change to either setting applies at the next check.
        return settings.getBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED)
                && Formatter.isNotEmpty(persistentSettings.getString(PersistentRegistryKeys.REGISTRATION_ID));
    }
}
