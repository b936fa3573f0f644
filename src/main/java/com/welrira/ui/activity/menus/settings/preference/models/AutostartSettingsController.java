/*
 * Keeps the device list in memory and writes the whole list back as JSON after every toggle or
 * delete. The preference view reads rows through getCount, getLabel and isChecked. As a
 * preferences listener, the controller reloads the list when the stored JSON changes, but
 * refreshes the view only when devices were added.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrira.bluetooth.BluetoothAutostartDeviceWithName;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.components.AbstractItemCheckboxListPreference;
import com.welrira.utils.Formatter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Bluetooth devices that can start the app, as stored under BLUETOOTH_DEVICES by the
 * autostart receiver, and lets the user switch each one on or off or delete it. Without Bluetooth
 * the autostart category is removed from the screen.
 */
public final class AutostartSettingsController implements AutostartSettingsListener {

    private static final String DEVICES_PREFERENCE_KEY = "pref_bluetooth_autostart_devices";

    private final Activity activity;
    private final AutostartSettingsView view;
    private final DefaultSettingsStore settings;
    private final Gson gson = new Gson();
    /**
     * The TypeToken keeps the element type, so Gson builds BluetoothAutostartDeviceWithName
     * objects rather than generic maps.
     */
    private final Type devicesType = new TypeToken<List<BluetoothAutostartDeviceWithName>>() {
    }.getType();

    /**
     * Not final, because onSharedPreferenceChanged swaps in a freshly loaded list.
     */
    private List<BluetoothAutostartDeviceWithName> devices;

    public AutostartSettingsController(Activity activity, AutostartSettingsView view) {
        this.activity = activity;
        this.view = view;
        this.settings = new DefaultSettingsStore(activity);
        // Loaded before the Bluetooth check, so the row methods work even when the category is
        // removed.
        this.devices = loadDevices();

        if (BluetoothAdapter.getDefaultAdapter() == null) {
            view.removeCategory();
        } else if (view.findPreferenceByKey(DEVICES_PREFERENCE_KEY) == null) {
            // Added once; the screen keeps it across restarts.
            view.addDevicePreferences();
        }
    }

    private List<BluetoothAutostartDeviceWithName> loadDevices() {
        final String stored = settings.getString(RegistryKeys.BLUETOOTH_DEVICES);
        // A missing or empty value, or JSON that parses to null, gives an empty list. The copy
        // keeps the list open to remove calls.
        final List<BluetoothAutostartDeviceWithName> loaded = Formatter.isEmpty(stored) ? null : gson.<List<BluetoothAutostartDeviceWithName>>fromJson(stored, devicesType);
        return loaded != null ? new ArrayList<>(loaded) : new ArrayList<BluetoothAutostartDeviceWithName>();
    }

    private void saveDevices() {
        settings.putString(RegistryKeys.BLUETOOTH_DEVICES, gson.toJson(devices, devicesType));
    }

    private AbstractItemCheckboxListPreference findDevicesPreference() {
        final Preference preference = view.findPreferenceByKey(DEVICES_PREFERENCE_KEY);
        // Null when the key is absent or bound to another preference type, and every caller checks
        // for that.
        return preference instanceof AbstractItemCheckboxListPreference ? (AbstractItemCheckboxListPreference) preference : null;
    }

    @Override
    public final int getCount() {
        return devices.size();
    }

    @Override
    public final CharSequence getLabel(int index) {
        final BluetoothAutostartDeviceWithName device = devices.get(index);
        // A blank name shows the device id instead.
        return Formatter.isNotBlank(device.getName()) ? device.getName() : device.getId();
    }

    @Override
    public final boolean isChecked(int index) {
        return devices.get(index).getEnabled();
    }

    @Override
    public final void setChecked(int index, boolean checked) {
        devices.get(index).setEnabled(checked);
        // Each toggle is written to storage at once.
        saveDevices();
    }

    @Override
    public final void deleteDevice(int position, boolean all) {
        final AbstractItemCheckboxListPreference preference = findDevicesPreference();
        if (all) {
            // Rows are removed from the end, so the remaining indexes stay valid.
            for (int i = devices.size() - 1; i >= 0; i--) {
                // Example: with three devices, indexes 2, 1 and 0 are removed in that order, in
                // step with the preference's rows.
                devices.remove(i);
                // The preference rows change only when it has a container; the list and storage
                // change regardless.
                if (preference != null && preference.container != null) {
                    preference.removeItem(i);
                }
            }
        } else if (position >= 0 && position < devices.size()) {
            // An out-of-range position removes nothing, but the list is still saved.
            devices.remove(position);
            if (preference != null && preference.container != null) {
                preference.removeItem(position);
            }
        }
        saveDevices();
    }

    /**
     * A device stored by the autostart receiver while the screen is shown is appended to the list.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (RegistryKeys.BLUETOOTH_DEVICES.getEntryName(activity).equals(key)) {
            // The count is taken before the reload, to tell whether devices were added.
            final int count = devices.size();
            devices = loadDevices();
            final AbstractItemCheckboxListPreference preference = findDevicesPreference();
            // Example: two devices before and three after triggers a refresh, while any change
            // that leaves two or fewer does not.
            if (preference != null && devices.size() > count) {
                preference.refresh();
            }
        }
    }

    /**
     * Stops following the stored devices; the screen registers the controller on the same default
     * preferences.
     */
    @Override
    public final void release() {
        // Unregisters from the prefs object of this controller's own DefaultSettingsStore.
        settings.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
}
