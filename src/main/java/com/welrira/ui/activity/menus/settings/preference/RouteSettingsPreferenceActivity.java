/*
 * Lets a caller edit multi-route settings on a preference screen and returns them as an activity
 * result. start packs the route types, the current settings and a planner flag into the intent.
 * onCreate hands the extras to a RouteSettingsModel and labels the OK button from the intent
 * action. The model is registered for shared preference changes only between onResume and onPause,
 * and reaches back into this activity through the PreferenceProvider methods to add, clear and
 * find preferences. OK returns the model's settings, and cancel returns the settings originally
 * passed in.
 */
package com.welrira.ui.activity.menus.settings.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceProvider;
import com.welrira.ui.activity.menus.settings.preference.models.RouteSettingsModel;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.utils.DataChunkParcelable;

public class RouteSettingsPreferenceActivity extends CommonPreferenceActivity implements PreferenceProvider {

    private RouteSettingsModel settingsModel;

    /**
     * The caption becomes the intent action, which onCreate compares with known action names to
     * pick the OK label. Route types are wrapped for parcelling, while the settings go in as a
     * parcelable. The result comes back to the parent's onActivityResult under requestCode and is
     * read with getResult.
     */
    public static void start(Activity parent, String caption, int requestCode, MultiRouteSettings settings, RouteTypes routeTypes, boolean isFromPlanner) {
        parent.startActivityForResult(new Intent(parent, RouteSettingsPreferenceActivity.class)
                .setAction(caption)
                .putExtra("param.route_types", DataChunkParcelable.fromBuilder(routeTypes))
                .putExtra("param.multi_route_settings", settings)
                .putExtra("is.from.planner", isFromPlanner), requestCode);
    }

    /**
     * Reads the extra written by finishWithResult. It returns null if the intent lacks that extra.
     */
    public static MultiRouteSettings getResult(Intent intent) {
        return intent.getParcelableExtra("result.multi_route_settings");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_setting);
        // When the planner flag is absent, the default true picks the PLANNER parent, so a caller
        // that leaves it out is treated as coming from the planner.
        settingsModel = new RouteSettingsModel(this, getIntent().getExtras(), this, false, getIntent()
                .getBooleanExtra("is.from.planner", true) ? RouteSettingsModel.ModelParent.PLANNER : RouteSettingsModel.ModelParent.SETTINGS_DIALOG);
        String action = getIntent().getAction();
        Button button = (Button) findViewById(R.id.buttonOK);

        // For any other action the button keeps the text it has from the layout.
        if ("com.welrira.activity.action.NAVIGATION_DIALOG_SETTINGS".equals(action))
            button.setText(R.string.navigate);
        else if ("com.welrira.activity.action.TRIP_PLANER_SETTINGS".equals(action))
            button.setText(R.string.ok);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returned result goes to the model whatever its request or result code, and data
        // can be null.
        settingsModel.handleDialogResult(data);
    }

    private void finishWithResult(int resultCode, MultiRouteSettings multiRouteSettings) {
        setResult(resultCode, new Intent().putExtra("result.multi_route_settings", multiRouteSettings));
        finish();
    }

    public void onOkClicked(View view) {
        finishWithResult(RESULT_OK, settingsModel.routeSettings);
    }

    public void onCancelClicked(View view) {
        // Cancel hands back the settings that came in through start, so the caller gets its
        // original values along with RESULT_CANCELED.
        finishWithResult(RESULT_CANCELED, (MultiRouteSettings) getIntent().getParcelableExtra("param.multi_route_settings"));
    }

    @Override
    public final void onFrequencyChanged(int roamingEnabledPreferencesId) {
        // Preferences from the resource are added to whatever the screen already holds. refresh is
        // the method that empties it.
        this.addPreferencesFromResource(roamingEnabledPreferencesId);
    }

    @Override
    public final void refresh() {
        // The screen can be null before any preferences were added, in which case there is nothing
        // to clear.
        final PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        if (preferenceScreen != null) {
            preferenceScreen.removeAll();
        }
    }

    @Override
    public final Preference findPreferenceByKey(String key) {
        return this.findPreference(key);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the model gets no change callbacks
        // while the activity is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.settingsModel);

    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.settingsModel);

    }
}
