/*
 * Keeps a version stamp for a small set of synchronized settings and applies settings received in
 * a FeatureSettings envelope. getHash hashes four current values. When that hash differs from the
 * last stored one, it increments the stamp's revision and calls notifyChanged. The constructor and
 * toBag carry the stamp and the last hash across instances through a PropertyBag.
 * applyRemoteSettings writes incoming values into the default settings store, and the next getHash
 * call then sees them as a change.
 */
package com.welrira.settings;

import com.welrira.bluetooth.BluetoothNameResolver;
import com.welrira.configuration.DebugFlags;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.FeatureSettings;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.services.core.RouteStore;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

public final class SettingsSynchronizer extends RouteStore implements PropertyBag.PropertyBagProvider {

    private int storedHash = 0;
    private ContentHash settingsVersion;

    public final DefaultSettingsStore settings;
    public final BluetoothNameResolver devicesCodec;

    public SettingsSynchronizer(DefaultSettingsStore settings, RouteStore.StoreListener listener, PropertyBag state, BluetoothNameResolver devicesCodec) {
        super(listener);

        this.settings = settings;
        this.devicesCodec = devicesCodec;

        // Both entries are optional. Without them the stamp stays null and the stored hash stays
        // 0.
        if (state.containsKey("settings.hash")) {
            final PropertyBag bag = state.getBag("settings.hash");
            this.settingsVersion = new ContentHash(bag);
        }

        if (state.containsKey("hash_code")) {
            this.storedHash = state.getInt("hash_code");
        }
    }

    @Override
    protected final PropertyBag.PropertyBagProvider currentState() {
        return this;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("settings.hash", settingsVersion);
        bag.putInt("hash_code", storedHash);
        return bag;
    }

    public final ContentHash getHash() {
        // With no stamp, a placeholder with revision -1 is returned and the stored hash is left
        // unchanged.
        if (settingsVersion == null) {
            return new ContentHash(null, -1, new byte[0]);
        } else {
            List<Object> hashIndicators = new ArrayList<Object>();
            hashIndicators.add(this.settings.getBoolean(RegistryKeys.SETTINGS_LIVE_TRIPS_MODE));
            hashIndicators.add(this.settings.getBoolean(RegistryKeys.INDIVIDUAL_CT_AGREEMENT));
            hashIndicators.add(this.settings.getBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED));
            hashIndicators.add(this.settings.getString(RegistryKeys.BLUETOOTH_DEVICES));

            // List.hashCode combines the element hashes in order, so a change in any of the four
            // values almost always changes the result. Example: a stamp at revision 3 with a
            // differing hash becomes revision 4, with the same id and empty bytes.
            int hash = hashIndicators.hashCode();

            if (this.storedHash != hash) {
                // A null revision counts as 0, so the first bump gives 1.
                int revision = this.settingsVersion.revision != null ? this.settingsVersion.revision : 0;
                ContentHash settings = this.settingsVersion;
                this.settingsVersion = new ContentHash(settings.id, ++revision, new byte[0]);
                this.storedHash = hash;
                // ensure that our state changes
                notifyChanged();
            }

            return this.settingsVersion;
        }
    }

    /**
     * storedHash is left alone, so the next getHash bumps this new stamp's revision if the current
     * values hash differently.
     */
    public final void setHash(ContentHash version) {
        this.settingsVersion = version;
        // ensure that our state was modified
        notifyChanged();
    }

    public final void applyRemoteSettings(FeatureSettings envelope) {
        final String settingsJson = this.settings.getString(RegistryKeys.BLUETOOTH_DEVICES);
        final String resolved = envelope.bluetoothAutostartDevicesJson;
        // Only a non-empty device list from the envelope is merged, and the resolver gets the
        // local JSON as its fallback.
        if (Formatter.isNotEmpty((CharSequence) resolved)) {
            try {
                String mergedJson = devicesCodec.resolveNameOrDefault(resolved, settingsJson);
                this.settings.putString(RegistryKeys.BLUETOOTH_DEVICES, mergedJson);
            } catch (Exception e) {
                ClientEventLogger.getInstance().logWithThrowable(LogCategory.SYSTEM, "Synchronization", e, "Exception");
                // Failures are logged and swallowed, except in debug mode, where they propagate to
                // the caller.
                if (DebugFlags.debugMode) {
                    throw e;
                }
            }
        }
        // A null flag leaves the local setting unchanged.
        if (envelope.bluetoothAutostartEnabled != null) {
            this.settings.putBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED, envelope.bluetoothAutostartEnabled);
        }
        super.notifyChanged();
    }
}
