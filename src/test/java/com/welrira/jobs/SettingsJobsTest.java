/*
 * Robolectric tests that drive the settings screens as a user would, by following started intents,
 * building the next activity from each, tapping preferences and confirming dialogs, then reading
 * the result back through a DefaultSettingsStore on the same application. Each test gets a new
 * SignedInHarness before it runs and closes it afterwards, and steps that finish later are awaited
 * through harness.until with a limit and a condition whose result is asserted true. Tests without
 * a qualifier go through the Legacy*PreferenceActivity screens, while the sw600dp tests open
 * SettingsPreferenceActivity and work on the group fragment it shows.
 */
package com.welrira.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.bluetooth.BluetoothAutostartReceiver;
import com.welrira.gcm.GcmSettingsScreen;
import com.welrira.ui.activity.menus.settings.preference.fragment.MapSettingsDetailsFragment;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.menus.settings.SettingsDialogLauncherActivity;
import com.welrira.ui.activity.menus.settings.SettingsRestoreDefaultActivity;
import com.welrira.ui.activity.menus.settings.preference.SettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyAutostartSettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyFuellSettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyMapSettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyResetSettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacySettingsPreferenceActivity;
import com.welrira.ui.activity.menus.settings.preference.legacy.LegacyToolsSettingsPreferenceActivity;
import com.welrira.net.protocol.objects.TransferStats;
import com.welrira.ui.components.AutostartDevicesCheckboxListPreference;
import com.welrira.ui.components.TransferDataReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens read and write the preferences under RegistryKeys' names and defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own store, and
     * it reads the same preferences the screens write.
     */
    private final DefaultSettingsStore settings = new DefaultSettingsStore(app);

    private SignedInHarness harness;

    @Before
    public void start() throws Exception {
        harness = new SignedInHarness();
    }

    @After
    public void stop() throws Exception {
        harness.close();
    }

    /**
     * Resolves the key's entry name against the screen and looks it up there. The unchecked cast
     * is only checked where the caller assigns the result, so asking for the wrong preference type
     * fails there with a ClassCastException, and an unknown key gives null.
     */
    private static <T extends Preference> T preference(PreferenceActivity screen, RegistryKeys key) {
        @SuppressWarnings("unchecked")
        T found = (T) screen.findPreference(key.getEntryName(screen));
        return found;
    }

    /** A tap on the preference, as the list hands it on. */
    private static void tap(PreferenceScreen screen, Preference preference) {
        // Clicking through the screen hands the click to the same handling a list tap reaches, so
        // started intents and stored values match a real tap.
        preference.performClick(screen);
    }

    /**
     * From the settings list the user opens the autostart group and turns autostart on;
     * the setting lands where the Bluetooth receiver reads it.
     */
    @Test
    public void settingsListOpensAGroupWhoseSwitchIsStoredUnderItsKey() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity is enough as the caller, because only the intent it is asked to start is
        // checked.
        SettingsPreferenceActivity.launch(menu, null, null);
        Intent launched = shadowOf(menu).getNextStartedActivity();
        // Without the sw600dp qualifier the launch is expected to route to the legacy list
        // activity.
        assertEquals(LegacySettingsPreferenceActivity.class.getName(), launched.getComponent().getClassName());
        // The activity is built from the launched intent so that any extras it carries reach the
        // screen.
        PreferenceActivity list = Robolectric.buildActivity(LegacySettingsPreferenceActivity.class, launched).setup().get();
        tap(list.getPreferenceScreen(), list.findPreference("key_autostart_settings"));
        Intent group = shadowOf(list).getNextStartedActivity();
        assertEquals(LegacyAutostartSettingsPreferenceActivity.class.getName(), group.getComponent().getClassName());

        PreferenceActivity autostart = Robolectric.buildActivity(LegacyAutostartSettingsPreferenceActivity.class, group).setup().get();
        CheckBoxPreference enabled = preference(autostart, RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED);
        // Autostart starts off, so a single tap is expected to turn it on and store true.
        assertFalse(enabled.isChecked());
        tap(autostart.getPreferenceScreen(), enabled);
        assertTrue(settings.getBoolean(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED));
    }

    /** The screen shows the resource default until the user changes it, then the stored value. */
    @Test
    public void checkboxShowsTheDefaultThenTheStoredValue() {
        PreferenceActivity map = Robolectric.buildActivity(LegacyMapSettingsPreferenceActivity.class).setup().get();
        CheckBoxPreference traffic = preference(map, RegistryKeys.SHOW_TRAFFIC);
        // The default comes from the key's resource. Because one tap must then store false, the
        // test only passes when that resource default is true.
        assertEquals(app.getResources().getBoolean(RegistryKeys.SHOW_TRAFFIC.getResourceId()), traffic.isChecked());
        tap(map.getPreferenceScreen(), traffic);
        assertFalse(settings.getBoolean(RegistryKeys.SHOW_TRAFFIC));
    }

    /** Compass and direction of travel form one radio group: choosing one clears the other. */
    @Test
    public void showOnMapChoicesExcludeEachOther() {
        PreferenceActivity map = Robolectric.buildActivity(LegacyMapSettingsPreferenceActivity.class).setup().get();
        assertTrue(settings.getBoolean(RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_COMPASS));
        // Tapping direction must set it and clear compass, which starts true.
        tap(map.getPreferenceScreen(), preference(map, RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_DIRECTION));
        assertTrue(settings.getBoolean(RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_DIRECTION));
        assertFalse(settings.getBoolean(RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_COMPASS));
        // A second tap on direction leaves it true, so the choice acts as a radio button and not
        // as a toggle.
        tap(map.getPreferenceScreen(), preference(map, RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_DIRECTION));
        assertTrue(settings.getBoolean(RegistryKeys.MAP_SETTINGS_SHOW_ON_MAP_DIRECTION));
    }

    /** "Restore the default settings", confirmed, brings every changed setting back to its default. */
    @Test
    public void restoringDefaultsUndoesTheUsersChanges() throws Exception {
        // Traffic is stored as false first, so the restore has a changed value to undo.
        settings.putBoolean(RegistryKeys.SHOW_TRAFFIC, false);
        PreferenceActivity reset = Robolectric.buildActivity(LegacyResetSettingsPreferenceActivity.class).setup().get();
        tap(reset.getPreferenceScreen(), reset.findPreference("key_default_settings"));
        Intent confirm = shadowOf(reset).getNextStartedActivity();
        // Building the confirmation activity shows the AlertDialog, and its positive button is
        // pressed next.
        Robolectric.buildActivity(SettingsRestoreDefaultActivity.class, confirm).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The restore is awaited instead of checked at once, because it is not expected to be done
        // when the click returns.
        assertTrue(harness.until(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.getBoolean(RegistryKeys.SHOW_TRAFFIC);
            }
        }));
    }

    /** On a tablet a settings link opens the header screen at its group, stored the same way. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletScreenOpensTheGroupsFragment() {
        // With the tablet qualifier the intent targets SettingsPreferenceActivity itself and not a
        // legacy screen.
        Intent open = SettingsPreferenceActivity.createIntent(app, GcmSettingsScreen.MAP_SETTINGS, null, null);
        assertEquals(SettingsPreferenceActivity.class.getName(), open.getComponent().getClassName());
        PreferenceActivity screen = Robolectric.buildActivity(SettingsPreferenceActivity.class, open).setup().get();
        // The first fragment in the manager is taken to be the group that the MAP_SETTINGS link
        // asked for.
        PreferenceFragment group = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
        assertTrue(group instanceof MapSettingsDetailsFragment);
        CheckBoxPreference traffic = (CheckBoxPreference) group.findPreference(RegistryKeys.SHOW_TRAFFIC.getEntryName(app));
        tap(group.getPreferenceScreen(), traffic);
        // As on the phone screen, a single tap on the true default stores false.
        assertFalse(settings.getBoolean(RegistryKeys.SHOW_TRAFFIC));
    }

    /** On a tablet's autostart screen the user turns autostart on; a car kit that connects meanwhile joins the list shown. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void carKitConnectingWhileTheAutostartScreenIsShownJoinsItsList() {
        // the registration id the Bluetooth receiver asks for, as registration stores it
        new PersistentSettingsStore(app).putString(PersistentRegistryKeys.REGISTRATION_ID, "d0123456789abcdef");
        Intent open = SettingsPreferenceActivity.createIntent(app, GcmSettingsScreen.AUTOSTART, null, null);
        PreferenceActivity screen = Robolectric.buildActivity(SettingsPreferenceActivity.class, open).setup().get();
        PreferenceFragment group = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
        // Autostart is switched on before the device connects, so the receiver acts on the
        // connection.
        tap(group.getPreferenceScreen(), group.findPreference(RegistryKeys.BLUETOOTH_AUTOSTART_ENABLED.getEntryName(app)));
        AutostartDevicesCheckboxListPreference devices = (AutostartDevicesCheckboxListPreference) group.findPreference("pref_bluetooth_autostart_devices");
        // Asking for the view with no view to reuse and a ListView parent makes the preference
        // build its container. That container starts empty.
        devices.getView(null, new ListView(screen));
        assertEquals(0, devices.container.getChildCount());

        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:AA:BB:CC:DD:EE");
        // BluetoothClass has no public int constructor, so the car-audio class is built by
        // reflection and set on the shadow device.
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        // The receiver is called directly with the connect broadcast it would get, carrying the
        // device as its extra.
        new BluetoothAutostartReceiver().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, kit));
        // Idling the main looper runs the work posted by the receiver, so the added device reaches
        // the list already shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, devices.container.getChildCount());
    }

    /** A fuel consumption typed as a lone minus sign and confirmed keeps the value it had. */
    @Test
    public void fuelConsumptionTypedAsALoneMinusKeepsItsValue() throws Exception {
        PreferenceActivity fuel = Robolectric.buildActivity(LegacyFuellSettingsPreferenceActivity.class).setup().get();
        // Tapping the field starts SettingsDialogLauncherActivity, and that started intent is used
        // to build it.
        tap(fuel.getPreferenceScreen(), fuel.findPreference("pref_fuel_consumption_min"));
        FragmentActivity editor = Robolectric.buildActivity(SettingsDialogLauncherActivity.class, shadowOf(fuel).getNextStartedActivity()).setup().get();
        // The dialog fragment tagged "dialog" is attached some time after setup, so its presence
        // is awaited before use.
        assertTrue(harness.until(15000, () -> editor.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText("-");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result intent is set after the click is handled, so it is awaited.
        assertTrue(harness.until(5000, () -> shadowOf(editor).getResultIntent() != null));
        // 5 is the value held before the edit, and a delta of 0 means it must come back exactly.
        assertEquals(5f, shadowOf(editor).getResultIntent().getFloatExtra("key.extra_data_0", 0f), 0f);
    }

    /** The tools screen's transfer table shows the bytes sent under "Sent" and those received under "Received". */
    @Test
    public void transferTableShowsSentAndReceivedUnderTheirHeaders() {
        PreferenceActivity tools = Robolectric.buildActivity(LegacyToolsSettingsPreferenceActivity.class).setup().get();
        // The stats start at zero, so after the two calls 100 counts as sent bytes and 700 as
        // received bytes.
        TransferStats stats = new TransferStats(0, 0, 0);
        stats.addOutput(100);
        stats.addInput(700);
        LocalBroadcastManager.getInstance(app).sendBroadcast(TransferDataReceiver.createIntent(stats));
        // The local broadcast is handled on the main looper, and idling it lets the screen take in
        // the stats before its view is built.
        shadowOf(Looper.getMainLooper()).idle();
        View view = tools.findPreference("pref_network_transfer").getView(null, tools.getListView());
        ViewGroup table = (ViewGroup) view.findViewById(R.id.preferenceContainer);
        // Row 0 holds the column headers and row 1 the values: the left column shows sent bytes
        // ("100B") and the centre column shows received bytes ("700B").
        assertEquals(app.getString(R.string.settings_menu_transfer_sent), ((TextView) table.getChildAt(0).findViewById(R.id.left)).getText().toString());
        assertEquals("100B", ((TextView) table.getChildAt(1).findViewById(R.id.left)).getText().toString());
        assertEquals("700B", ((TextView) table.getChildAt(1).findViewById(R.id.center)).getText().toString());
    }
}
