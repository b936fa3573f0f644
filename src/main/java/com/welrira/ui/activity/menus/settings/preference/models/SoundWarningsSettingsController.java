/*
 * Adds one checkbox per warning group to the activity's preference screen and keeps the stored
 * flags of all type ids in a group equal. Groups arrive as WarningTypeHelper parcelables in the
 * intent extra "extra.warning.labels". Each checkbox is keyed by "warning.types.settings." plus
 * the group's first type id. The controller registers on the default SharedPreferences. When a
 * warning key changes, it copies the new value to the keys of the other ids in each group that
 * holds that id.
 */
package com.welrira.ui.activity.menus.settings.preference.models;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.welrira.Orange.R;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.menus.PreferenceListManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SoundWarningsSettingsController implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final CommonPreferenceActivity activity;
    private final PreferenceScreen screen;
    private ArrayList<WarningTypeHelper> warningTypes;
    private final PreferenceListManager dependentPreferences;

    /**
     * The intent must carry the group list, since setupWarningPreferences iterates it without a
     * null check.
     */
    public SoundWarningsSettingsController(CommonPreferenceActivity activity, Intent intent) {
        this.activity = activity;
        this.warningTypes = intent.getParcelableArrayListExtra("extra.warning.labels");
        this.screen = this.activity.getPreferenceScreen();
        this.dependentPreferences = new PreferenceListManager(this.activity);
        setupWarningPreferences();
    }

    /**
     * warningTypes starts as an empty list here, so setupWarningPreferences adds no warning checkboxes.
     */
    public SoundWarningsSettingsController(CommonPreferenceActivity activity) {
        this.activity = activity;
        this.warningTypes = new ArrayList<WarningTypeHelper>();
        this.screen = this.activity.getPreferenceScreen();
        this.dependentPreferences = new PreferenceListManager(this.activity);
        setupWarningPreferences();
    }

    /**
     * Each group needs at least one id, because get(0) supplies both the key and the stored value,
     * with R.bool.pref_warning_settings as the default. The loop's update clause adds each
     * checkbox to dependentPreferences after its body runs. Registration happens last, once every
     * checkbox is on the screen.
     */
    private void setupWarningPreferences() {
        WarningTypeHelper warningType;
        CheckBoxPreference preference;
        for (Iterator iterator = this.warningTypes.iterator(); iterator.hasNext(); this.dependentPreferences.addPreference(preference)) {
            warningType = (WarningTypeHelper) iterator.next();
            preference = new CheckBoxPreference(this.activity);
            preference.setTitle(warningType.label);
            int typeId = warningType.warningTypeIds.get(0);
            DefaultSettingsStore defaultSettingsStore = new DefaultSettingsStore(this.activity);
            boolean checked = defaultSettingsStore.getBooleanDefault("warning.types.settings." + typeId, R.bool.pref_warning_settings);
            preference.setChecked(checked);
            preference.setKey("warning.types.settings." + typeId);
            preference.setLayoutResource(R.layout.preference);
            this.screen.addPreference(preference);
        }

        this.dependentPreferences.refreshDependencies();
        PreferenceManager.getDefaultSharedPreferences(this.activity).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Dependencies are refreshed on every change, not only on warning keys.
        this.dependentPreferences.refreshDependencies();
        if (key.startsWith("warning.types.settings.")) {
            // Recovers the id from the key; for example, "warning.types.settings.12" gives 12.
            int typeId = Integer.parseInt(key.replace("warning.types.settings.", ""));
            DefaultSettingsStore defaultSettingsStore = new DefaultSettingsStore(this.activity);
            boolean enabled = defaultSettingsStore.getBooleanDefault("warning.types.settings." + typeId, R.bool.pref_warning_settings) == true;
            Iterator helpers = this.warningTypes.iterator();

            // copy the new value to every other type of the same warning group
            while (true) {
                while (true) {
                    WarningTypeHelper warningType;
                    do {
                        // Running out of groups ends the whole method, leaving all three loops at
                        // once.
                        if (!helpers.hasNext()) {
                            return;
                        }

                        warningType = (WarningTypeHelper) helpers.next();
                    } while (!warningType.containsTypeId(typeId));

                    Iterator ids = warningType.warningTypeIds.iterator();

                    while (ids.hasNext()) {
                        int otherId = ((Integer) ids.next()).intValue();
                        // The changed id already holds the new value, so only its group mates are
                        // written.
                        if (otherId != typeId) {
                            defaultSettingsStore.putRawBoolean("warning.types.settings." + otherId, enabled);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs a shown label with the warning type ids that one checkbox controls. It is parcelled as
     * the id count, the id array and then the label.
     */
    static class WarningTypeHelper implements Parcelable {
        List<Integer> warningTypeIds = new ArrayList();
        String label;

        public WarningTypeHelper() {
        }

        protected WarningTypeHelper(Parcel in) {
            int listSize = in.readInt();
            // The count written first sizes the array, so readIntArray receives an array of the
            // written length.
            int[] warningTypeIdsArray = new int[listSize];
            in.readIntArray(warningTypeIdsArray);
            this.warningTypeIds = new ArrayList();
            this.addTypeIds(warningTypeIdsArray);
            this.label = in.readString();
        }

        private void addTypeIds(int[] typeIds) {
            int[] ids = typeIds;
            int count = typeIds.length;

            for (int index = 0; index < count; ++index) {
                int typeId = ids[index];
                this.warningTypeIds.add(typeId);
            }

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The same order as the Parcel constructor reads back: count, int array, then label.
            dest.writeInt(this.warningTypeIds.size());
            int[] warningTypeIds = new int[this.warningTypeIds.size()];
            int i = 0;

            while (true) {
                if (i >= warningTypeIds.length) {
                    dest.writeIntArray(warningTypeIds);
                    dest.writeString(this.label);
                    return;
                }

                warningTypeIds[i] = this.warningTypeIds.get(i).intValue();
                ++i;
            }
        }

        public static final Creator<WarningTypeHelper> CREATOR = new Creator() {
            @Override
            public final Object createFromParcel(Parcel source) {
                return new WarningTypeHelper(source);
            }

            @Override
            public final Object[] newArray(int size) {
                return new WarningTypeHelper[size];
            }
        };

        /**
         * The Integer is compared with an int, so it is unboxed and the ids are compared by value
         * rather than by reference.
         */
        public final boolean containsTypeId(int typeId) {
            Iterator iterator = this.warningTypeIds.iterator();

            Integer warningTypeId;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                warningTypeId = (Integer) iterator.next();
            } while (warningTypeId != typeId);

            return true;
        }
    }
}
