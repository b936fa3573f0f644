/*
 * Edits one service-time record passed in the launching intent: a number of minutes plus an
 * optional start/stop window with its own date. Tapping a preference opens
 * ServiceTimeDialogLauncherActivity with the current value. The picked value comes back through
 * onActivityResult, which writes it into timeInfo and refreshes that preference's summary. finish
 * then pins start and stop to the chosen date and moves stop to the next day when it would fall
 * before start. It returns the record with the caller's index if anything changed, and a toggle of
 * the window switch between onCreate and finish counts as a change.
 */
package com.welrira.ui.activity.misc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.welrira.Orange.R;
import com.welrira.logging.DebugLog;
import com.welrira.ui.activity.core.CommonPreferenceActivity;
import com.welrira.ui.activity.core.SoftKeyboardHelper;
import com.welrira.ui.activity.dialogs.ServiceTimeInfo;
import com.welrira.ui.activity.menus.PreferenceListManager;
import com.welrira.ui.activity.menus.settings.preference.models.PreferenceProvider;
import com.welrira.ui.activity.misc.ServiceTimeDialogLauncherActivity.ServiceTimeDialogHelper;
import com.welrira.ui.components.DatePickerDialogFragment;
import com.welrira.ui.components.ServiceTimeDialogFragment;

import java.util.Calendar;
import java.util.Date;

public class ServiceTimeActivity extends CommonPreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceChangeListener, PreferenceProvider {
    /**
     * The record being edited. onActivityResult changes it field by field, and finish sends it
     * back under the same extra key it arrived with.
     */
    ServiceTimeInfo timeInfo;
    private Preference minutesPreference;
    private Preference datePreference;
    private Preference startPreference;
    private Preference stopPreference;
    private PreferenceListManager listManager;
    /**
     * Position supplied by the caller, returned unchanged next to the record.
     */
    private int index;
    private final boolean locked;
    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK when a preference change is reported or the
     * window switch ends in a different state than it started. It travels in the result extra, not
     * as the activity result code.
     */
    private int resultCode;
    /**
     * Set once any dialog returns a value, so a result is sent even if no preference change was
     * reported.
     */
    private boolean hasResult;
    /**
     * Day chosen in the date dialog, kept apart from timeInfo.start. finish copies its day, month
     * and year onto both start and stop.
     */
    private Date startDate;
    SoftKeyboardHelper busyGuard;
    /**
     * Checkbox state at creation, compared in finish to spot a toggle.
     */
    private boolean windowEnabled;

    public ServiceTimeActivity() {
        super();
        this.locked = false;
        resultCode = RESULT_CANCELED;
        hasResult = false;
    }

    /**
     * Requires extras holding the index. A missing record is replaced by one with zero minutes and
     * no window, and startDate then defaults to now.
     */
    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        busyGuard = new SoftKeyboardHelper(this, null);
        addPreferencesFromResource(R.xml.pref_service_time);

        Intent i = getIntent();
        index = i.getExtras().getInt("index_param");
        timeInfo = (ServiceTimeInfo) i.getExtras().getSerializable("stop_and_interval_param");

        if (timeInfo == null) {
            timeInfo = new ServiceTimeInfo(0, null, null);
            startDate = new Date();
        } else {
            startDate = timeInfo.start;
        }
        // The switch shows as on only when both ends are set; a record with one end alone shows it
        // off.
        if (timeInfo.start != null && timeInfo.stop != null) {
            ((CheckBoxPreference) findPreference(getString(R.string.key_time_window_switch))).setChecked(true);
        } else {
            ((CheckBoxPreference) findPreference(getString(R.string.key_time_window_switch))).setChecked(false);
        }

        windowEnabled = ((CheckBoxPreference) findPreference(getString(R.string.key_time_window_switch))).isChecked();

        // The five keys registered here are the ones refreshDependencies works on. It runs once
        // now and again from onSharedPreferenceChanged on every change in the default shared
        // preferences.
        listManager = new PreferenceListManager(this);
        listManager.addPreferenceByKey("pref_stop_time");
        listManager.addPreferenceByKey(getResources().getString(
                R.string.key_time_window_switch));
        listManager.addPreferenceByKey("pref_service_time_start_date");
        listManager.addPreferenceByKey("pref_service_time_window_start");
        listManager.addPreferenceByKey("pref_service_time_window_end");

        listManager.refreshDependencies();

        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        minutesPreference = findPreferenceById(R.string.pref_service_time_minutes);
        minutesPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // This keyboard toggle is reversed when the minutes result arrives in
                // onActivityResult.
                busyGuard.toggleKeyboard(true);

                ServiceTimeDialogLauncherActivity.launch(ServiceTimeActivity.this,
                        ServiceTimeDialogHelper.DIALOG_SERVICE_TIME_MINUTES, timeInfo.minutes);
                return true;
            }
        });
        datePreference = findPreferenceById(R.string.pref_service_time_date);
        datePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Date, start and stop dialogs get epoch milliseconds: the stored value when set,
                // otherwise the current time, which matches what the summaries show.
                ServiceTimeDialogLauncherActivity.launch(ServiceTimeActivity.this,
                        ServiceTimeDialogHelper.DIALOG_SERVICE_TIME_DATE, (timeInfo.start != null) ? timeInfo.start.getTime() : new Date().getTime());
                return true;
            }
        });
        startPreference = findPreferenceById(R.string.pref_service_time_start);
        startPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                ServiceTimeDialogLauncherActivity.launch(ServiceTimeActivity.this,
                        ServiceTimeDialogHelper.DIALOG_SERVICE_TIME_START, (timeInfo.start != null) ? timeInfo.start.getTime() : new Date().getTime());
                return true;
            }
        });
        stopPreference = findPreferenceById(R.string.pref_service_time_stop);
        stopPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {

                ServiceTimeDialogLauncherActivity.launch(ServiceTimeActivity.this,
                        ServiceTimeDialogHelper.DIALOG_SERVICE_TIME_STOP, (timeInfo.stop != null) ? timeInfo.stop.getTime() : new Date().getTime());
                return true;
            }
        });

        // Summaries are filled once here; after that each is refreshed only by the dialog result
        // that changes its value.
        updateMinutesSummary();
        updateDateSummary();
        updateStartSummary();
        updateStopSummary();
    }

    private void updateMinutesSummary() {
        minutesPreference.setSummary(timeInfo.minutes + getResources().getString(R.string.minutes_short));
    }

    /**
     * With no start set, the date and start summaries show the current moment, and the stop
     * summary does the same when stop is unset; this is also the value their dialogs open with.
     */
    private void updateDateSummary() {
        if (timeInfo.start == null) {
            datePreference.setSummary(DatePickerDialogFragment.formatDate(new Date()));
        } else {
            datePreference.setSummary(DatePickerDialogFragment.formatDate(timeInfo.start));
        }
    }

    private void updateStartSummary() {
        if (timeInfo.start == null) {
            startPreference.setSummary(ServiceTimeDialogFragment
                    .formatTime(new Date()));
        } else {
            startPreference.setSummary(ServiceTimeDialogFragment
                    .formatTime(timeInfo.start));
        }
    }

    private void updateStopSummary() {
        if (timeInfo.stop == null) {
            stopPreference.setSummary(ServiceTimeDialogFragment
                    .formatTime(new Date()));
        } else {
            stopPreference.setSummary(ServiceTimeDialogFragment
                    .formatTime(timeInfo.stop));
        }
    }

    /**
     * Looks a preference up by the key string held in the given string resource.
     */
    private Preference findPreferenceById(final int id) {
        final String key = getString(id);
        return findPreference(key);
    }

    /**
     * Neither requestCode nor resultCode is checked. Only an intent carrying an action counts, and
     * that action names the dialog whose value the extras hold.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data != null && data.getAction() != null) {
            hasResult = true;

            ServiceTimeDialogHelper type = ServiceTimeDialogHelper.fromName(data.getAction());

            switch (type) {
                case DIALOG_SERVICE_TIME_MINUTES:
                    // Reverses the keyboard toggle made when the minutes dialog was opened.
                    busyGuard.toggleKeyboard(false);

                    timeInfo.minutes = data.getExtras().getInt(
                            ServiceTimeDialogLauncherActivity.extraDataKey);
                    updateMinutesSummary();
                    break;
                // Only startDate is taken from the picked value. timeInfo.start takes the picked
                // day, month and year and keeps its own hours and minutes.
                case DIALOG_SERVICE_TIME_DATE: {
                    startDate = new Date(data.getExtras().getLong(
                            ServiceTimeDialogLauncherActivity.extraDataKey));

                    if (timeInfo.start == null) {
                        timeInfo.start = new Date();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(timeInfo.start);
                    Calendar picked = Calendar.getInstance();
                    picked.setTime(startDate);
                    copyDayMonthYear(calendar, picked);
                    timeInfo.start = calendar.getTime();

                    updateDateSummary();
                    break;
                }
                // Start and stop keep the date they already hold and take only the picked hours
                // and minutes. An unset end is first set to now, so picking 07:30 with no start
                // gives today at 07:30 with the current seconds kept.
                case DIALOG_SERVICE_TIME_START: {
                    Date date = new Date(data.getExtras().getLong(ServiceTimeDialogLauncherActivity.extraDataKey));

                    if (timeInfo.start == null) {
                        timeInfo.start = new Date();
                    }

                    // Copy hours and minutes
                    timeInfo.start.setHours(date.getHours());
                    timeInfo.start.setMinutes(date.getMinutes());

                    updateStartSummary();
                    break;
                }
                case DIALOG_SERVICE_TIME_STOP: {
                    Date date = new Date(data.getExtras().getLong(ServiceTimeDialogLauncherActivity.extraDataKey));

                    if (timeInfo.stop == null) {
                        timeInfo.stop = new Date();
                    }

                    // Copy hours and minutes
                    timeInfo.stop.setHours(date.getHours());
                    timeInfo.stop.setMinutes(date.getMinutes());

                    updateStopSummary();
                    break;
                }
            }
        }
    }

    /**
     * Marks the result as OK for any change reported here and returns true so the new value is
     * kept.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference,
                                      final Object value) {
        resultCode = RESULT_OK;
        return true;
    }

    /**
     * Copies day of month, month and year from source into target, leaving target's time of day as
     * it was.
     */
    private static void copyDayMonthYear(Calendar target, Calendar source) {
        target.set(Calendar.DAY_OF_MONTH, source.get(Calendar.DAY_OF_MONTH));
        target.set(Calendar.MONTH, source.get(Calendar.MONTH));
        target.set(Calendar.YEAR, source.get(Calendar.YEAR));
    }

    /**
     * Finalises the record before closing, so every exit through finish returns it in the same
     * form.
     */
    @Override
    public void finish() {
        boolean windowEnabled = ((CheckBoxPreference) findPreference(getString(R.string.key_time_window_switch))).isChecked();

        // Turning the window on or off counts as a change even if no value was edited.
        if (this.windowEnabled != windowEnabled) {
            resultCode = RESULT_OK;
        }

        // With the switch off both ends are cleared, so the caller receives a record without a
        // window.
        if (!windowEnabled) {
            timeInfo.start = null;
            timeInfo.stop = null;
        } else {
            Date now = new Date();

            if (timeInfo.start == null) {
                timeInfo.start = now;
            }

            if (timeInfo.stop == null) {
                timeInfo.stop = now;
            }

            // An unset end and a missing date all default to the same current moment before
            // pinning.
            if (startDate == null) {
                startDate = now;
            }

            Calendar peggedDate = Calendar.getInstance();
            peggedDate.setTime(startDate);

            Calendar peggedStart = Calendar.getInstance();
            peggedStart.setTime(timeInfo.start);

            Calendar peggedStop = Calendar.getInstance();
            peggedStop.setTime(timeInfo.stop);

            // Both ends take the chosen date while keeping their own hours and minutes.
            copyDayMonthYear(peggedStart, peggedDate);
            copyDayMonthYear(peggedStop, peggedDate);

            timeInfo.start = peggedStart.getTime();
            timeInfo.stop = peggedStop.getTime();

            // Calendar.compareTo yields 1 when start is later than stop, so a window that wraps
            // past midnight ends on the next day. For example, date 5 March with start 22:00 and
            // stop 06:00 gives 5 March 22:00 to 6 March 06:00. Equal times stay on the same day.
            if (peggedStart.compareTo(peggedStop) == 1) {
                peggedStop.add(Calendar.DAY_OF_MONTH, 1);
                timeInfo.stop = peggedStop.getTime();
            }

            DebugLog.isEnabled();
        }

        // Without a change or a dialog result no result is set, so the caller gets the default
        // cancelled result. Otherwise the activity result is RESULT_OK, and the extras carry the
        // record, the index and the internal code under result.
        if (resultCode == RESULT_OK || hasResult) {
            final Intent data = new Intent();
            data.putExtra("result", resultCode);

            Bundle extras = new Bundle();
            extras.putSerializable("stop_and_interval_param", timeInfo);
            extras.putInt("index_param", index);
            data.putExtras(extras);
            setResult(RESULT_OK, data);
        }

        super.finish();
    }

    /**
     * Loads the given preference XML resource onto this screen.
     */
    @Override
    public final void onFrequencyChanged(final int frequencyKey) {
        addPreferencesFromResource(frequencyKey);
    }

    /**
     * Clears every preference from the current root screen, if one exists.
     */
    @Override
    public final void refresh() {
        final PreferenceScreen currentRoot = getPreferenceScreen();
        if (currentRoot != null) {
            currentRoot.removeAll();
        }
    }

    @Override
    public final Preference findPreferenceByKey(final String key) {
        return findPreference(key);
    }

    /**
     * Any change in the default shared preferences refreshes the dependencies of the registered
     * keys.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        listManager.refreshDependencies();
    }

}
