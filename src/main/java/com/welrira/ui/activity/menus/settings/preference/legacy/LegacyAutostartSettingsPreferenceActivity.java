/*
 * Builds the autostart settings screen from pref_autostart and serves as the view for an
 * AutostartSettingsController, which is created in onStart with this activity passed twice. The
 * controller can reach back through findPreferenceByKey, removeCategory and addDevicePreferences.
 * The lifecycle sets the order: onCreate inflates the screen, onStart builds the controller and
 * looks up the optional device list, onResume registers both as shared-preference listeners,
 * onPause unregisters them, and onDestroy releases the controller.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.os.Bundle;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.fragment.SoundCommunicatesFragment;
import com.welrira.ui.activity.menus.settings.preference.fragment.SoundSettingsDetailsFragment;
import com.welrira.ui.activity.menus.settings.preference.models.AutostartSettingsController;
import com.welrira.ui.activity.menus.settings.preference.models.AutostartSettingsListener;
import com.welrira.ui.activity.menus.settings.preference.models.AutostartSettingsView;
import com.welrira.ui.components.AutostartDevicesCheckboxListPreference;

public class LegacyAutostartSettingsPreferenceActivity extends CommonPreferenceActivity implements AutostartSettingsView {

    /**
     * Null unless pref_autostart_devices has been inflated, so each use is null-checked.
     */
    private AutostartDevicesCheckboxListPreference devicesPreference;
    /**
     * Holds the AutostartSettingsController from onStart, which serves both as the change listener
     * and as the device list's data supplier.
     */
    private AutostartSettingsListener autostartModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_autostart);
    }

    @Override
    public void onResume() {

        super.onResume();
        // autostartModel is set in onStart, which Android always runs before onResume, so it is
        // not null here.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(autostartModel);

        // The devices preference exists only after addDevicePreferences has inflated its
        // resource, so it may be absent.
        if (devicesPreference != null) {
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(devicesPreference);
        }
    }

    @Override
    public void onPause() {

        // Mirrors the registrations in onResume, so no change events reach either listener while
        // the screen is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(autostartModel);

        if (devicesPreference != null) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(devicesPreference);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases only the controller held now; each onStart replaces the field with a new one.
        autostartModel.release();
        super.onDestroy();
    }

    @Override
    public final Preference findPreferenceByKey(String key) {
        return findPreference(key);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be instantiated by this activity; any other name
        // returns false and is refused.
        return isFragmentNamed(SoundCommunicatesFragment.class, fragmentName) || 
        	   isFragmentNamed(SoundSettingsDetailsFragment.class, fragmentName);
    }

    @Override
    public final void removeCategory() {

        // Because of the null check, a second call, or a call on a screen without the category,
        // does nothing.
        final Preference category = findPreference("autostart_pref_category_key");

        if (category != null) {
            getPreferenceScreen().removePreference(category);
        }
    }

    @Override
    public final void addDevicePreferences() {
        // Appends the device list to the current screen rather than replacing it.
        addPreferencesFromResource(R.xml.pref_autostart_devices);
    }
    
    @Override
    protected void onStart() {

        super.onStart();

        autostartModel = new AutostartSettingsController(this, this);
        // Runs after the controller is built, so a device list added before this point is found;
        // otherwise the field stays null and no supplier is set.
        devicesPreference = (AutostartDevicesCheckboxListPreference) findPreference("pref_bluetooth_autostart_devices");

        if (devicesPreference != null) {
            devicesPreference.setDataSupplier(autostartModel);
        }
    }
}
