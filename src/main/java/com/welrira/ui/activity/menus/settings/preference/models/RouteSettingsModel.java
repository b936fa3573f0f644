/*
 * Builds and keeps in step the route settings preference screen for one MultiRouteSettings object.
 * The constructor reads the route types and the settings from a Bundle. It passes XML preference
 * sections to a PreferenceProvider, picking them by the chosen route type's kind, by the parent
 * and by the persistent flag. User edits reach onPreferenceChange, and values returned from
 * dialogs reach handleDialogResult; both rebuild RouteOptions or RouteAvoidances with one field
 * replaced. After each change the click listeners and the dependent preference list are set up
 * again, because a rebuild can load different sections.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.RouteAvoidances;
import com.welrira.net.protocol.objects.RouteOptions;
import com.welrira.net.protocol.objects.RouteType;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Category;
import com.welrira.services.tracker.EventHitBuilder;
import com.welrira.services.tracker.Label;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.PreferenceListManager;
import com.welrira.ui.activity.menus.SettingsDialogHelper;
import com.welrira.ui.activity.menus.fragments.RouteDescriptionFormatter;
import com.welrira.ui.activity.menus.settings.SettingsDialogLauncherActivity;
import com.welrira.ui.activity.menus.settings.dialogs.DateTimePickerDialog;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyFuellSettingsPreferenceActivity;
import com.welrira.ui.workflow.util.AlternativesSuggestionMode;
import com.welrira.ui.workflow.util.MultiRouteSettings;
import com.welrira.utils.DataChunkParcelable;

import java.util.Date;

/**
 * Acts as the change listener for every preference it configures and for the route type list, so
 * every edit on this screen passes through onPreferenceChange.
 */
public final class RouteSettingsModel implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    /**
     * The settings being edited, which callers read back; edits replace its publicSettings and
     * carSettings objects rather than changing fields inside them.
     */
    public final MultiRouteSettings routeSettings;
    final CommonPreferenceActivity activity;
    private final PreferenceProvider controller;
    private final Context context;
    private final DefaultSettingsStore appPreferences;
    private final PersistentSettingsStore settingsCache;
    private final RouteTypes routeTypes;
    /**
     * When false, preferences are marked non-persistent and the explicit appPreferences writes are
     * skipped, so edits stay only in routeSettings.
     */
    private final boolean persistent;
    /**
     * Holds the auto-rerouting, surroundings-download and dialog-allow preferences;
     * refreshDependentPreferences refills it after each change.
     */
    private final PreferenceListManager dependentPreferences;
    private final ModelParent parent;
    private Preference avoidLinesPreference;
    private Preference preferLinesPreference;
    private Preference dateTimePreference;
    /**
     * Counts route type selections so that only every second one is tracked.
     */
    private int routeTypeChangeCount;

    /**
     * Throws NullPointerException when the context, the decoded route types or the controller is
     * null. The context must also be a CommonPreferenceActivity because of the cast below. If the
     * Bundle has no settings parcel, a fresh MultiRouteSettings built from the context is used.
     */
    public RouteSettingsModel(Context context, Bundle bundle, PreferenceProvider controller, boolean persistent, ModelParent parent) {
        RouteTypes routeTypes = RouteTypes.fromStorage(DataChunkParcelable.readFromBundle(bundle, "param.route_types"));
        this.appPreferences = new DefaultSettingsStore(context);
        this.settingsCache = new PersistentSettingsStore(context);

        MultiRouteSettings routeParcel = (MultiRouteSettings) bundle.getParcelable("param.multi_route_settings");

        if (context == null || routeTypes == null || controller == null) {
            throw new NullPointerException();
        }

        this.activity = (CommonPreferenceActivity) context;
        this.context = context;
        this.controller = controller;
        this.persistent = persistent;
        this.routeTypes = routeTypes;
        this.routeSettings = routeParcel == null ? new MultiRouteSettings(context) : routeParcel;
        this.parent = parent;
        this.dependentPreferences = new PreferenceListManager(this.activity);
        // The order matters: buildPreferences adds the preference sections, and only after that
        // can refreshDependentPreferences and setupPreferences find those preferences by key.
        this.buildPreferences();
        this.refreshDependentPreferences();
        this.setupPreferences();
    }

    /**
     * Each of the three preferences is optional, because it exists only when a loaded XML section
     * contains it. This runs again after every change, since buildPreferences may have loaded
     * other sections. A missing preference is skipped, and its field keeps whatever it held
     * before.
     */
    private void setupPreferences() {
        if (findPreference(R.string.pref_planner_settings_route_date_time) != null) {
            this.dateTimePreference = findPreference(R.string.pref_planner_settings_route_date_time);
            this.dateTimePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public final boolean onPreferenceClick(Preference preference) {
                    // The date-time dialog receives the stored departure time in milliseconds, or
                    // the current time when none is set, plus the public transport state from
                    // getPublicTransportState.
                    SettingsDialogLauncherActivity.launch(activity, SettingsDialogHelper.DIALOG_PLANNER_SETTINGS_DATE_TIME, new Object[]{
                            Long.valueOf(routeSettings.departureTime != null ? routeSettings.departureTime.getTime() : (new Date()).getTime()),
                            Integer.valueOf(getPublicTransportState())});
                    return true;
                }
            });
            this.updateDateTimePreference();
        }

        if (findPreference(R.string.pref_planner_settings_public_avoid_lines) != null) {
            this.avoidLinesPreference = findPreference(R.string.pref_planner_settings_public_avoid_lines);
            this.avoidLinesPreference.setPersistent(this.persistent);
            this.avoidLinesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public final boolean onPreferenceClick(Preference preference) {
                    SettingsDialogLauncherActivity.launch(activity, SettingsDialogHelper.DIALOG_PLANNER_PUBLIC_AVOID_LINES, new Object[]{
                            SettingsDialogHelper.DIALOG_PLANNER_PUBLIC_AVOID_LINES.name(),
                            (Object) Integer.valueOf(R.string.trip_public_avoid_lines),
                            (Object) Integer.valueOf(R.string.trip_public_lines_hint),
                            routeSettings.publicSettings.avoidLines});
                    return true;
                }
            });
            this.updateAvoidLinesPreference();
        }

        if (findPreference(R.string.pref_planner_settings_public_prefer_lines) != null) {
            this.preferLinesPreference = findPreference(R.string.pref_planner_settings_public_prefer_lines);
            this.preferLinesPreference.setPersistent(this.persistent);
            this.preferLinesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public final boolean onPreferenceClick(Preference preference) {
                    SettingsDialogLauncherActivity.launch(activity, SettingsDialogHelper.DIALOG_PLANNER_PUBLIC_PREFER_LINES, new Object[]{
                            SettingsDialogHelper.DIALOG_PLANNER_PUBLIC_PREFER_LINES.name(),
                            (Object) Integer.valueOf(R.string.trip_public_prefer_lines),
                            (Object) Integer.valueOf(R.string.trip_public_lines_hint),
                            routeSettings.publicSettings.preferLines});
                    return true;
                }
            });
            this.updatePreferLinesPreference();
        }
    }

    // 1 when an arrival time is set, -1 when not, 0 when not public transport or not chosen
    final int getPublicTransportState() {
        // An unknown trip type id counts as kind 1, so it yields 0. Only kind 3 asks isArrival.
        // For example, kind 3 with isArrival false gives -1, and a null result gives 0.
        RouteType rt = this.routeTypes.findById(this.routeSettings.tripType);
        int vt = rt != null ? rt.kind : 1;
        Boolean publicTransportMode = vt == 3 ? this.routeSettings.publicSettings.isArrival() : null;
        return publicTransportMode == null ? 0 : !publicTransportMode.booleanValue() ? -1 : 1;
    }

    /**
     * The summary shows the departure time, or now when none is set. The title reads "arrival"
     * only for state 1; both 0 and -1 give "departure".
     */
    private void updateDateTimePreference() {
        this.dateTimePreference.setSummary(DateTimePickerDialog.formatTime(this.activity, this.routeSettings.departureTime != null ? this.routeSettings.departureTime.getTime() : (new Date()).getTime()));
        int state = this.getPublicTransportState();
        this.dateTimePreference.setTitle(state != 0 && state != -1 ? R.string.planner_planed_arrival : R.string.planner_planed_departure);
    }

    /**
     * Called at setup and after the avoid-lines dialog returns, so the stored value and the
     * summary both show the current line string.
     */
    private void updateAvoidLinesPreference() {
        String avoidLines = this.routeSettings.publicSettings.avoidLines;
        if (this.persistent) {
            this.appPreferences.putString(RegistryKeys.SETTINGS_TRIP_PUBLIC_AVOID_LINES, avoidLines);
        }

        this.avoidLinesPreference.setSummary(avoidLines);
    }

    /**
     * Mirrors updateAvoidLinesPreference for the preferred lines, under its own registry key.
     */
    private void updatePreferLinesPreference() {
        String preferLines = this.routeSettings.publicSettings.preferLines;
        if (this.persistent) {
            this.appPreferences.putString(RegistryKeys.SETTINGS_TRIP_PUBLIC_PREFER_LINES, preferLines);
        }

        this.preferLinesPreference.setSummary(preferLines);
    }

    /**
     * Sends a planner/route-settings analytics event carrying the given label.
     */
    private void trackEvent(Label label) {
        (new EventHitBuilder(this.activity.getApplication())).withCategory(Category.PLANNER).withAction(Action.ROUTE_SETTINGS).withLabel(label).send();
    }

    /**
     * Resolves a string resource id to the preference key and looks it up on the activity's
     * screen, returning whatever the activity returns when no preference matches.
     */
    private Preference findPreference(int id) {
        return this.activity.findPreference(this.activity.getString(id));
    }

    /**
     * The intent action must be a SettingsDialogHelper constant name; Enum.valueOf throws
     * IllegalArgumentException for any other name. For the line dialogs, a null result keeps the
     * old lines, but the summary is still refreshed.
     */
    public final void handleDialogResult(Intent intent) {
        if (intent != null && (intent != null ? intent.getAction() : null) != null) {
            SettingsDialogHelper dialog = SettingsDialogHelper.valueOf(intent.getAction());
            switch (dialog) {
                case DIALOG_PLANNER_PUBLIC_PREFER_LINES: {
                    String lines = intent.getExtras().getString("key.extra_data_0");
                    if (lines != null) {
                        RouteOptions options = this.routeSettings.publicSettings;
                        routeSettings.publicSettings = new RouteOptions(options.arrival, options.avoidChanges, options.avoidBuses, options.avoidLines, lines, options.mode);
                    }
                    this.updatePreferLinesPreference();
                    break;
                }
                case DIALOG_PLANNER_PUBLIC_AVOID_LINES: {
                    String lines = intent.getExtras().getString("key.extra_data_0");
                    if (lines != null) {
                        RouteOptions options = this.routeSettings.publicSettings;
                        routeSettings.publicSettings = new RouteOptions(options.arrival, options.avoidChanges, options.avoidBuses, lines, options.preferLines, options.mode);
                    }
                    this.updateAvoidLinesPreference();
                    break;
                }
                case DIALOG_PLANNER_SETTINGS_DATE_TIME: {
                    this.trackEvent(Label.DEPARTURE);
                    long time = intent.getExtras().getLong("key.extra_data_0");
                    Boolean arrival = null;
                    // a negative time marks an arrival time
                    if (time < 0) {
                        time = -time;
                        arrival = true;
                    }

                    // A time that is not in the future clears departureTime and the arrival flag,
                    // meaning "leave now". For example, a result of -T with T an hour ahead sets
                    // departureTime to T and arrival to true. A positive future T sets
                    // departureTime to T with arrival null.
                    boolean setTime = time > System.currentTimeMillis();
                    this.routeSettings.departureTime = setTime ? new Date(time) : null;
                    RouteOptions options = this.routeSettings.publicSettings;
                    this.routeSettings.publicSettings = new RouteOptions(setTime ? arrival : null, options.avoidChanges, options.avoidBuses, options.avoidLines, options.preferLines, options.mode);
                    this.dateTimePreference.setTitle(intent.getExtras().getInt("key.extra_data_1"));
                    this.updateDateTimePreference();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Chooses which alternative-routes section buildPreferences loads and which MultiRouteSettings
     * getter supplies its checkbox value.
     */
    public enum ModelParent {
        PLANNER, SETTINGS_DIALOG, SETTINGS_ACTIVITY
    }

    /**
     * Used by the settings activity: preferences are persisted and the parent is
     * SETTINGS_ACTIVITY.
     */
    public RouteSettingsModel(Context context, Bundle bundle, PreferenceProvider controller) {
        this(context, bundle, controller, true, ModelParent.SETTINGS_ACTIVITY);
    }

    /**
     * Called from the constructor and again when the route type or the alternatives checkbox
     * changes. It calls controller.refresh and then passes each XML section to
     * controller.onFrequencyChanged. Every later findPreferenceByKey relies on the preference
     * existing after that call, since the result is used or cast without a null check.
     */
    private void buildPreferences() {
        this.controller.refresh();
        RouteType rt = this.routeTypes.findById(this.routeSettings.tripType);
        // The kind picks the category sections: 1 car, 2 on foot, 3 public transport, 4 bike. An
        // unknown trip type falls back to 1.
        int vt = rt != null ? rt.kind : 1;

        if (!persistent) {
            controller.onFrequencyChanged(R.xml.pref_route_time);
        }

        this.controller.onFrequencyChanged(R.xml.pref_route_trip_list);
        ListPreference rtsp = (ListPreference) this.controller.findPreferenceByKey(RegistryKeys.SETTINGS_TRIP_TYPE.getEntryName(this.context));
        rtsp.setPersistent(this.persistent);
        // Entries and values are parallel arrays: shown names paired with identifiers as strings.
        // onPreferenceChange parses the chosen value back with Integer.parseInt.
        int count = this.routeTypes.items.length;
        String[] names = new String[count];
        String[] values = new String[count];
        int index = 0;
        while (index < count) {
            RouteType routeType = this.routeTypes.items[index];
            names[index] = routeType.name;
            values[index] = String.valueOf(routeType.identifier);
            ++index;
        }

        rtsp.setEntries(names);
        rtsp.setEntryValues(values);
        // With no matching type the list keeps its previous value, title and summary. A kind
        // outside 1 to 4 also leaves the summary unchanged.
        if (rt != null) {
            rtsp.setValue(String.valueOf(rt.identifier));
            rtsp.setTitle(rt.name);
            switch (rt.kind) {
                case 1:
                    rtsp.setSummary(R.string.conveyance_car);
                    break;
                case 2:
                    rtsp.setSummary(R.string.conveyance_on_foot);
                    break;
                case 3:
                    rtsp.setSummary(R.string.conveyance_public_transport);
                    break;
                case 4:
                    rtsp.setSummary(R.string.conveyance_bike);
                    break;
            }
        }

        rtsp.setOnPreferenceChangeListener(this);

        // Dialog and planner parents use the plain checkbox; PLANNER reads isSuggestAlternatives
        // and SETTINGS_DIALOG reads isAlwaysSuggestAlternatives.
        if (parent != ModelParent.SETTINGS_ACTIVITY) {
            controller.onFrequencyChanged(R.xml.pref_route_alternative);
            setDependentCheckBox(RegistryKeys.SETTINGS_TRIP_SUGGEST_TRIPS,
                    parent == ModelParent.PLANNER ? routeSettings.isSuggestAlternatives() : routeSettings.isAlwaysSuggestAlternatives());
        } else {
            // Here the parent is always SETTINGS_ACTIVITY, so the condition below always selects
            // isAlwaysSuggestAlternatives.
            controller.onFrequencyChanged(R.xml.pref_route_alternative_checkbox_aka_radiobutton);
            setDependentCheckBox(RegistryKeys.SETTINGS_TRIP_SUGGEST_TRIPS_CHECKBOX_AKA_RADIOBUTTON,
            parent == ModelParent.PLANNER ? routeSettings.isSuggestAlternatives() : routeSettings.isAlwaysSuggestAlternatives());
        }

        // The live trips section is added only for car routes, including the kind-1 fallback for
        // an unknown type.
        if (vt == 1) {
            controller.onFrequencyChanged(R.xml.pref_route_cat_car_live_trips);
            setDependentCheckBox(RegistryKeys.SETTINGS_LIVE_TRIPS_MODE, routeSettings.carSettings.liveTrips);
        }

        switch (vt) {
            default:
                break;
            case 1: {
                controller.onFrequencyChanged(R.xml.pref_route_cat_car);
                // The fuel section appears only on the persistent screen; its preference opens the
                // legacy fuel settings activity instead of storing a value.
                if (persistent) {
                    controller.onFrequencyChanged(R.xml.pref_route_cat_car_fuel);
                    Preference fuelPreference = controller.findPreferenceByKey("key_fuel_consumption");
                    fuelPreference.setIntent(new Intent(this.context, LegacyFuellSettingsPreferenceActivity.class));
                }

                this.setDependentCheckBox(RegistryKeys.SETTINGS_TRIP_CAR_AVOID_TOLL_ROADS, routeSettings.carSettings.toll);
                break;
            }
            case 3: {
                this.controller.onFrequencyChanged(R.xml.pref_route_cat_public);
                // booleanValue unboxes, so avoidChanges and avoidBuses must be non-null when the
                // type is public transport.
                this.setDependentCheckBox(RegistryKeys.SETTINGS_TRIP_PUBLIC_AVOID_CHANGES, this.routeSettings.publicSettings.avoidChanges.booleanValue());
                this.setDependentCheckBox(RegistryKeys.SETTINGS_TRIP_PUBLIC_AVOID_BUSES, this.routeSettings.publicSettings.avoidBuses.booleanValue());
                int mode = this.routeSettings.publicSettings.mode;
                ListPreference prefMode = (ListPreference) configurePreference(this.controller.findPreferenceByKey(RegistryKeys.SETTINGS_TRIP_PUBLIC_MODE.getEntryName(this.context)));
                // A label id of -1 means the mode has no label, and the summary is then left
                // unchanged.
                int labelId = RouteDescriptionFormatter.getPublicModeLabel(mode);
                if (labelId != -1) {
                    prefMode.setSummary(labelId);
                }
                break;
            }
        }

        // The remaining route options appear only on the persistent screen.
        if (persistent) {
            controller.onFrequencyChanged(R.xml.pref_route_others);
        }

    }

    /**
     * The checkbox shows the value from routeSettings rather than a stored one, and it reports its
     * changes to this model through configurePreference.
     */
    private void setDependentCheckBox(RegistryKeys key, boolean enabled) {
        String keyString = key.getEntryName(context);
        CheckBoxPreference preference = (CheckBoxPreference) configurePreference(this.controller.findPreferenceByKey(keyString));
        preference.setChecked(enabled);
        PreferenceListManager.updateLayout(preference, false);
    }

    /**
     * Applies the screen's persistence rule and routes the preference's changes to
     * onPreferenceChange, returning the same preference so calls can be chained.
     */
    private Preference configurePreference(Preference preference) {
        preference.setPersistent(this.persistent);
        preference.setOnPreferenceChangeListener(this);
        return preference;
    }

    /**
     * Always returns true, so Android accepts the new value and stores it if the preference is
     * persistent. After the switch, setupPreferences and refreshDependentPreferences run because a
     * rebuild may have replaced the preferences they hold.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        PreferenceListManager.updateLayout(preference, true);
        String key = preference.getKey();
        RegistryKeys registryKey = RegistryKeys.fromName(this.context, key);
        switch (registryKey) {
            case SETTINGS_TRIP_TYPE: {
                routeSettings.tripType = Integer.parseInt(newValue.toString());
                // Pre-increment, so only even counts are tracked: the first change is not, the
                // second is, the third is not.
                if (++this.routeTypeChangeCount % 2 == 0) {
                    this.trackEvent(Label.ROUTE_TYPE);
                }

                // The new type can have a different kind, so the kind-specific sections must be
                // loaded again.
                this.buildPreferences();
                break;
            }
            case SETTINGS_TRIP_CAR_AVOID_TOLL_ROADS: {
                this.trackEvent(Label.AVOID_TOLL_ROADS);
                Boolean toll = (Boolean) newValue;
                if (toll != null) {
                    RouteAvoidances car = routeSettings.carSettings;
                    routeSettings.carSettings = new RouteAvoidances(toll.booleanValue(), car.ferry, car.fuel, car.liveTrips);
                }
                break;
            }
            case SETTINGS_TRIP_CAR_AVOID_FERRIES: {
                Boolean ferry = (Boolean) newValue;
                if (ferry != null) {
                    RouteAvoidances car = this.routeSettings.carSettings;
                    this.routeSettings.carSettings = new RouteAvoidances(car.toll, ferry.booleanValue(), car.fuel, car.liveTrips);
                }
                break;
            }
            case SETTINGS_LIVE_TRIPS_MODE: {
                boolean liveTrips = (Boolean) newValue;
                // Logs the new live trips flag under the LIVE_TRIPS category before storing it in
                // carSettings.
                ClientEventLogger.getInstance().log(LogCategory.LIVE_TRIPS, "--haze--", "SETTINGS_LIVE_TRIPS_MODE: %s", liveTrips);
                Boolean liveTripsValue = (Boolean) newValue;
                if (liveTripsValue != null) {
                    RouteAvoidances car = routeSettings.carSettings;
                    routeSettings.carSettings = new RouteAvoidances(car.toll, car.ferry, car.fuel, liveTripsValue.booleanValue());
                }
                break;
            }
            case SETTINGS_TRIP_SUGGEST_TRIPS: {
                this.trackEvent(Label.ALTERNATIVE_ROUTES);
                this.routeSettings.setSuggestAlternatives((Boolean)newValue);
                break;
            }
            case SETTINGS_TRIP_PUBLIC_AVOID_CHANGES: {
                Boolean avoidChanges = (Boolean) newValue;
                if (avoidChanges != null) {
                    RouteOptions options = this.routeSettings.publicSettings;
                    this.routeSettings.publicSettings = new RouteOptions(options.arrival, avoidChanges, options.avoidBuses, options.avoidLines, options.preferLines, options.mode);
                }
                break;
            }
            case SETTINGS_TRIP_PUBLIC_AVOID_BUSES: {
                Boolean avoidBuses = (Boolean) newValue;
                if (avoidBuses != null) {
                    RouteOptions options = this.routeSettings.publicSettings;
                    this.routeSettings.publicSettings = new RouteOptions(options.arrival, options.avoidChanges, avoidBuses, options.avoidLines, options.preferLines, options.mode);
                }
                break;
            }
            case SETTINGS_TRIP_PUBLIC_MODE: {
                // List preference values arrive as strings, so the mode is parsed before it is
                // stored and used to look up its label.
                int mode = Integer.parseInt((String) newValue);
                RouteOptions options = this.routeSettings.publicSettings;
                this.routeSettings.publicSettings = new RouteOptions(options.arrival, options.avoidChanges, options.avoidBuses, options.avoidLines, options.preferLines, Integer.valueOf(mode));
                int labelId = RouteDescriptionFormatter.getPublicModeLabel(mode);
                if (labelId != -1) {
                    preference.setSummary(labelId);
                }
                break;
            }
            // A single checkbox stands in for a two-way choice: checked means ALWAYS and unchecked
            // means NEVER.
            case SETTINGS_TRIP_SUGGEST_TRIPS_CHECKBOX_AKA_RADIOBUTTON: {

                boolean enabled = (Boolean) newValue;

                AlternativesSuggestionMode alternativesMode = enabled
                        ? AlternativesSuggestionMode.ALWAYS
                        : AlternativesSuggestionMode.NEVER;

                if (routeSettings.alternativesMode != alternativesMode) {
                    routeSettings.alternativesMode = alternativesMode;
                }

                // Both registry flags are written together, so exactly one of them is true after a
                // change.
                if (persistent) {
                    appPreferences.putBoolean(
                            RegistryKeys.SETTINGS_TRIP_SUGGEST_ALTERNATIVES_ALWAYS,
                            alternativesMode == AlternativesSuggestionMode.ALWAYS);
                    appPreferences.putBoolean(
                            RegistryKeys.SETTINGS_TRIP_SUGGEST_ALTERNATIVES_NEVER,
                            alternativesMode == AlternativesSuggestionMode.NEVER);
                }

                // Rebuilt so the alternatives checkbox shows the value just applied.
                buildPreferences();
                break;
            }
            default:
                break;
        }

        this.setupPreferences();
        this.refreshDependentPreferences();
        return true;
    }

    /**
     * Clearing first keeps repeated calls from adding the same preferences twice. The four lookups
     * run after each rebuild because buildPreferences may have replaced the preference objects.
     */
    private void refreshDependentPreferences() {
        this.dependentPreferences.preferences.clear();
        this.dependentPreferences.addPreference(this.controller.findPreferenceByKey(RegistryKeys.AUTOREROUTING_ENABLED.getEntryName(this.activity)));
        this.dependentPreferences.addPreference(this.controller.findPreferenceByKey(RegistryKeys.EUROPEAN_AUTOREROUTING_ENABLED.getEntryName(this.activity)));
        this.dependentPreferences.addPreference(this.controller.findPreferenceByKey(RegistryKeys.ROUTE_DOWNLOAD_SURROUNDINGS.getEntryName(this.activity)));
        this.dependentPreferences.addPreference(this.controller.findPreferenceByKey(RegistryKeys.ROUTE_SETTING_DIALOG_ALLOW.getEntryName(this.activity)));
        this.dependentPreferences.applyPreferences();
    }

    /**
     * Re-applies the dependent list whenever any shared preference changes.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        this.dependentPreferences.applyPreferences();
    }
}
