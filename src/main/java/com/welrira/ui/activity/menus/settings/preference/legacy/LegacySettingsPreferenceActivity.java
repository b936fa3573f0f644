/*
 * Root of the legacy settings menu. It inflates the header list and points each entry at its
 * sub-activity through an intent. The two roaming protector entries are shown or hidden by
 * configuration. Every activity started from here also receives this activity's extras.
 */
package com.welrira.ui.activity.menus.settings.preference.legacy;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.welrira.AppConfig;
import com.welrira.Orange.R;
import com.welrira.roamingprotector.light.ui.RoamingProtectorActivity;
import com.welrira.roamingprotector.light.util.RoamingSettings;
import com.welrira.ui.activity.core.StyledListCommonPreferenceActivity;
import com.welrira.ui.activity.core.WebViewActivity;

public final class LegacySettingsPreferenceActivity extends StyledListCommonPreferenceActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_headers_legacy);
        // Each key must exist in pref_headers_legacy, because a missing one makes findPreference
        // return null and setIntent throw.
        findPreference("key_internet_settings").setIntent(new Intent(this, LegacyInternetConnectionSettingsPreferenceActivity.class));
        findPreference("key_sound_settings").setIntent(new Intent(this, LegacySoundSettingsPreferenceActivity.class));
        findPreference("key_display_settings").setIntent(new Intent(this, LegacyDisplaySettingsPreferenceActivity.class));
        findPreference("key_map_settings").setIntent(new Intent(this, LegacyMapSettingsPreferenceActivity.class));
        findPreference("key_route_settings").setIntent(new Intent(this, LegacyRouteSettingsPreferenceActivity.class));
        findPreference("key_advanced_settings").setIntent(new Intent(this, LegacyToolsSettingsPreferenceActivity.class));
        findPreference("key_reset_settings").setIntent(new Intent(this, LegacyResetSettingsPreferenceActivity.class));
        findPreference("key_autostart_settings").setIntent(new Intent(this, LegacyAutostartSettingsPreferenceActivity.class));

        final Preference rpAdvanced = findPreference("key_roaming_protector");
        final Preference rpSimple = findPreference("key_roaming_protector_simple");

        // Enabled and simple keeps the simple entry, which opens WebViewActivity. Enabled and not
        // simple keeps the advanced entry, which opens RoamingProtectorActivity. Disabled removes
        // both entries, so at most one of them is ever shown.
        if (AppConfig.roamingProtectorEnabled) {

            if (RoamingSettings.isSimpleRoamingProtector(this)) {

                rpSimple.setIntent(new Intent(this, WebViewActivity.class));
                getPreferenceScreen().removePreference(rpAdvanced);

            } else {

                rpAdvanced.setIntent(new Intent(this, RoamingProtectorActivity.class));
                getPreferenceScreen().removePreference(rpSimple);
            }

        } else {

            // roaming protector unavailable: hide both entries
            getPreferenceScreen().removePreference(rpAdvanced);
            getPreferenceScreen().removePreference(rpSimple);
        }
    }

    @Override
    public final void startActivity(Intent intent) {

        // Copies this activity's extras into each outgoing intent, which is how sub-activities
        // such as the route and sound screens receive the getIntent().getExtras() they read in
        // onStart.
        intent.putExtras(getIntent().getExtras());
        super.startActivity(intent);
    }
}
