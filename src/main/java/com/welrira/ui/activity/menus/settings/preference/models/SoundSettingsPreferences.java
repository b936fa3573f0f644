/*
 * Builds and keeps current the sound settings screen. The constructor loads which warning
 * distances are enabled, builds a label for each distance, groups the warning types passed in the
 * arguments, attaches intents to the warnings and frequency entries, sets summaries, and registers
 * eight preferences with a PreferenceListManager. As a SharedPreferences listener, it reapplies
 * those preferences on every change and refreshes the summary tied to the changed key.
 * warningLabels and warningEnabled are parallel arrays in the order of R.array.warning_freq_order.
 * setWarningFrequencies rewrites the stored disabled set and reloads the flags, and release sends
 * the current flags before unregistering from the default SharedPreferences.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.WarningType;
import com.welrira.net.protocol.objects.WarningTypeList;
import com.welrira.services.core.DistanceFlagsExtra;
import com.welrira.services.core.IntentAction;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.SoundCommunicatesActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.WarningsSoundsSetingsDetailsActivity;
import com.welrira.ui.activity.menus.PreferenceListManager;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.utils.IntSortedSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final
class SoundSettingsPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * The constructor null-checks the result for the warnings and frequency entries; several other
	 * callers do not.
	 */
	public interface PreferenceLookup {
		public abstract Preference findPreferenceByKey(String optionKey);
	}

	private Context context;

	private CommonPreferenceActivity activity;

	private PreferenceLookup preferenceLookup;

	private PreferenceListManager preferenceSyncer;

	public DefaultSettingsStore settings;

	public Resources resources;

	/**
	 * One display label per distance in warning_freq_order, with the same length and order as
	 * warningEnabled.
	 */
	public String[] warningLabels;

	/**
	 * True where the distance at that index is not in the stored disabled set.
	 */
	public boolean[] warningEnabled;

	/**
	 * Warning types grouped by name; stays null when the arguments carried no type list, and the
	 * warnings entry is then disabled.
	 */
	private ArrayList<SoundWarningsSettingsController.WarningTypeHelper> warningTypes;

	private AudioManager audioManager;

	public SoundSettingsPreferences(Context context, Bundle args, PreferenceLookup preferenceLookup) {

		this.resources = context.getResources();
		this.settings = new DefaultSettingsStore(context);

		//
		// Filling attributes.
		//

		this.warningEnabled = loadEnabledFlags(this.settings, this.resources);
		this.warningLabels = buildDistanceLabels(context, this.resources.getIntArray(R.array.warning_freq_order));
		this.context = context;
		this.preferenceLookup = preferenceLookup;
		// The context must be a CommonPreferenceActivity; any other context makes this cast throw.
		this.activity = (CommonPreferenceActivity) context;
		this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		//
		// Processing arguments.
		//

		WarningTypeList warningTypeList = WarningTypeList.fromStorage(DataChunkParcelable.readFromBundle(args, "warning.types.param"));
		// When no list is read, warningTypes stays null and the warnings entry below is disabled
		// instead of given an intent.
		if (warningTypeList != null) {
			this.loadWarningTypes(warningTypeList);
		}

		//
		// Processing some preferences that need to be initialized manually. The lookup returns null
		// when no preference has the given key.
		//

		Preference warnings = preferenceLookup.findPreferenceByKey(this.context.getString(R.string.key_warning_settings));
		if (warnings != null) {
			if (this.warningTypes != null) {
				Intent intent = new Intent(activity, WarningsSoundsSetingsDetailsActivity.class);
				intent.putExtra("extra.warning.labels", warningTypes);
				warnings.setIntent(intent);
			} else {
				warnings.setEnabled(false);
			}
		}

		// The frequency screen gets the current activity's extras without the show-fragment extra,
		// so the new activity is not told to show the fragment this one was launched with.
		Intent intent = new Intent(this.context, SoundCommunicatesActivity.class);
		Bundle extras = activity.getIntent().getExtras();
		intent.putExtras(extras);
		intent.removeExtra(":android:show_fragment");

		Preference freq = preferenceLookup.findPreferenceByKey("freq_header");
		if (freq != null) {
			freq.setIntent(intent);
		}

		// updateAutoVolumeSummary also enables or disables the threshold list and refreshes its
		// summary, which depends on that enabled state.
		this.updateSpeedLimitSummary();
		this.updateFrequentSoundSummary();
		this.updateAutoVolumeSummary();
		this.updateVolumeThresholdSummary();
		this.updateFrequencySummary();

		// Each listed preference is registered and applied once here; onSharedPreferenceChanged
		// applies them again on every change.
		preferenceSyncer = new PreferenceListManager(activity);
		preferenceSyncer.addPreference(preferenceLookup.findPreferenceByKey(RegistryKeys.FREQUENT_SOUND_OPTION_FROM_8_2.getEntryName(activity)));
		preferenceSyncer.addPreference(preferenceLookup.findPreferenceByKey(RegistryKeys.SPEED_LIMIT_WARNING_LEVEL.getEntryName(activity)));
		preferenceSyncer.addPreference(preferenceLookup.findPreferenceByKey(RegistryKeys.DAY_NIGHT_SWITCHING.getEntryName(activity)));
		preferenceSyncer.addPreference(preferenceLookup.findPreferenceByKey(RegistryKeys.SOUND_ADD_TURN_SOUND.getEntryName(activity)));
		preferenceSyncer.addPreference(preferenceLookup.findPreferenceByKey(RegistryKeys.SOUND_AUTO_VOLUME.getEntryName(activity)));
		preferenceSyncer.addPreference(preferenceLookup.findPreferenceByKey(RegistryKeys.SOUND_AUTO_VOLUME_THRESHOLD.getEntryName(activity)));
		preferenceSyncer.addPreference(preferenceLookup.findPreferenceByKey(RegistryKeys.MANOUVRE_SOUNDS_ENABLED.getEntryName(activity)));
		preferenceSyncer.addPreference(preferenceLookup.findPreferenceByKey(RegistryKeys.WARNING_SOUNDS_ENABLED.getEntryName(activity)));

		preferenceSyncer.applyPreferences();

	}

	/**
	 * The stored option is parsed as an index into settings_sound_frequency_names, so a stored "2"
	 * shows the third name; a non-numeric or out-of-range value throws.
	 */
	private void updateFrequencySummary() {
		Preference freq = preferenceLookup.findPreferenceByKey("freq_header");
		if (freq != null) {
			int selected = Integer.parseInt(settings.getString(RegistryKeys.FREQUENT_SOUND_OPTION_FROM_8_2));
			String[] options = resources.getStringArray(R.array.settings_sound_frequency_names);
			freq.setSummary(options[selected]);
		}
	}

	/**
	 * The caller's arrays must be at least warningEnabled.length long; warningLabels has that same
	 * length because both arrays come from warning_freq_order.
	 */
	public final void fillWarningItems(String[] labels, boolean[] enabled) {
		for (int i = 0; i < this.warningEnabled.length; i++) {
			labels[i] = this.warningLabels[i];
			enabled[i] = this.warningEnabled[i];
		}
	}

	/**
	 * Values up to 1000 are shown in metres, and larger ones are rounded half up to whole
	 * kilometres: 1500 gives (1500+500)/1000 = 2 km, 1499 gives 1 km, and 1000 stays as 1000
	 * metres.
	 */
	private static String[] buildDistanceLabels(Context context, int[] frequencies) {
		String metres = context.getString(R.string.metres_short);
		String kilometres = context.getString(R.string.kilometres_short);

		String[] labels = new String[frequencies.length];

		for (int i = 0; i < labels.length; i++) {
			int freq = frequencies[i];
			String label;
			if (freq <= 1000) {
				label = freq + " " + metres;
			} else {
				freq = (freq + 500) / 1000;
				label = freq + " " + kilometres;
			}

			labels[i] = label;
		}

		return labels;
	}

	/**
	 * A distance is enabled unless its value from warning_freq_order appears in the stored
	 * disabled array; for example, order {100, 500} with disabled {500} yields {true, false}.
	 */
	private static boolean[] loadEnabledFlags(DefaultSettingsStore settings, Resources resources) {

		int[] order = resources.getIntArray(R.array.warning_freq_order);

		boolean[] flags = new boolean[order.length];

		int[] darray = settings.getIntArray(RegistryKeys.WARNING_FREQ_DISABLED);
		IntSortedSet disabled = new IntSortedSet(darray);

		for (int i = 0; i < flags.length; i++) {
			flags[i] = !disabled.contains(order[i]);
		}

		return flags;

	}

	/**
	 * Merges types that share a name into one helper holding all their ids, so two types with the
	 * same name and ids 3 and 7 become one helper with ids 3 and 7. The output follows HashMap key
	 * order, not input order.
	 */
	private void loadWarningTypes(WarningTypeList warningTypes) {
		this.warningTypes = new ArrayList<SoundWarningsSettingsController.WarningTypeHelper>();

		HashMap<String, SoundWarningsSettingsController.WarningTypeHelper> helpers = new HashMap<String, SoundWarningsSettingsController.WarningTypeHelper>();
		SoundWarningsSettingsController.WarningTypeHelper helper;

		for (Iterator<WarningType> iter = warningTypes.iterator(); iter.hasNext(); ) {
			WarningType warningType = iter.next();

			String label = warningType.name;
			int typeId = warningType.typeId;

			if (helpers.containsKey(label)) {
				helper = helpers.get(label);
			} else {
				helper = new SoundWarningsSettingsController.WarningTypeHelper();
				helper.label = label;
				helpers.put(label, helper);
			}

			helper.warningTypeIds.add(typeId);
		}

		for (String type : helpers.keySet()) {
			this.warningTypes.add(helpers.get(type));
		}
	}

	public final void broadcastSoundSettings() {
		IntentAction.UPDATE_SOUND_SETTINGS.send(this.context, new DistanceFlagsExtra(this.warningEnabled));
	}


	/**
	 * The argument is stored as the disabled distance values, not as enabled flags; reloading
	 * right after keeps warningEnabled in step with storage.
	 */
	public final void setWarningFrequencies(int[] distanceFlags) {
		this.settings.putIntArray(RegistryKeys.WARNING_FREQ_DISABLED, distanceFlags);
		this.warningEnabled = loadEnabledFlags(this.settings, this.resources);
	}

	private void updateSpeedLimitSummary() {

		ListPreference lp = this.findListPreference(RegistryKeys.SPEED_LIMIT_WARNING_LEVEL);
		if (lp != null) {
			// A value of "0" means the warning is off; any other value appends the chosen entry's
			// text to the "on" summary.
			if (lp.getValue().equals("0")) {
				lp.setSummary(this.context.getString(R.string.speed_limit_warning_summary_off));
			} else {
				lp.setSummary(this.context.getString(R.string.speed_limit_warning_summary_on) + " " + lp.getEntry());
			}
		}
	}

	private void updateFrequentSoundSummary() {
		ListPreference lp = this.findListPreference(RegistryKeys.FREQUENT_SOUND_OPTION_FROM_8_2);
		if (lp != null) {
			lp.setSummary(lp.getEntry());
		}
	}

	private void updateAutoVolumeSummary() {

		ListPreference lp = this.findListPreference(RegistryKeys.SOUND_AUTO_VOLUME);

		if (lp != null) {
			lp.setSummary(lp.getEntry());
			// The threshold applies only when auto volume is on. Its lookup is not null-checked,
			// so the threshold preference must exist whenever the auto volume one does.
			if (lp.getValue().equals("0")) {
				this.findListPreference(RegistryKeys.SOUND_AUTO_VOLUME_THRESHOLD).setEnabled(false);
			} else {
				this.findListPreference(RegistryKeys.SOUND_AUTO_VOLUME_THRESHOLD).setEnabled(true);
			}

			// Runs after the enabled state changes, because the threshold summary depends on it.
			this.updateVolumeThresholdSummary();
		}
	}

	private void updateVolumeThresholdSummary() {
		ListPreference lp = this.findListPreference(RegistryKeys.SOUND_AUTO_VOLUME_THRESHOLD);
		if (lp != null) {
			// A disabled threshold shows no summary at all.
			if (lp.isEnabled()) {
				lp.setSummary(this.context.getString(R.string.volume_threshold_auto_summary) + " " + lp.getEntry());
			} else {
				lp.setSummary(null);
			}
		}
	}

	/**
	 * Returns null for a missing key; a key bound to a preference that is not a ListPreference
	 * throws ClassCastException.
	 */
	private ListPreference findListPreference(RegistryKeys key) {
		return (ListPreference) this.preferenceLookup.findPreferenceByKey(key.getEntryName(this.context));
	}

	public final void release() {
		// The final flags are sent before the listener is removed.
		this.broadcastSoundSettings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Synced preferences are reapplied for any key, while a summary update runs only for the
		// four keys below; a frequency change refreshes both the list summary and the header
		// summary.
		preferenceSyncer.applyPreferences();

		if (key.equals(RegistryKeys.SPEED_LIMIT_WARNING_LEVEL.getEntryName(context))) {
			this.updateSpeedLimitSummary();
		} else if (key.equals(RegistryKeys.FREQUENT_SOUND_OPTION_FROM_8_2.getEntryName(context))) {
			this.updateFrequentSoundSummary();
			this.updateFrequencySummary();
		} else if (key.equals(RegistryKeys.SOUND_AUTO_VOLUME.getEntryName(context))) {
			this.updateAutoVolumeSummary();
		} else if (key.equals(RegistryKeys.SOUND_AUTO_VOLUME_THRESHOLD.getEntryName(context))) {
			this.updateVolumeThresholdSummary();
		}
	}

}
