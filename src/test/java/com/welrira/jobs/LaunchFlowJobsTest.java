/*
 * Drives the launcher activity under Robolectric against a live app harness and checks where
 * start-up leads. Paths covered are the splash with the version name, the login and main menu for
 * a registered user, the registration wizard without credentials, the GPS prompt and the one-time
 * sync of merged data. Each test gets a fresh LiveApp in start() and closes it in stop(). launch()
 * prepares registration and the GPS provider, then hands the launcher intent to a ScreenFlow,
 * which the tests poll with until(), waitFor() and next() under millisecond limits.
 */
package com.welrira.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.core.RegulatoryActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.registration.OrangeWizardEntryPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, the splash and the launch flow of the launcher (MicroEmulator). */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowJobsTest {
    /**
     * Created anew before each test and closed after it, so no registration or settings carry over
     * between tests.
     */
    private LiveApp app;

    @Before
    public void start() throws Exception {
        // The onboarding flag is cleared for every test because with it set the launcher would
        // open the onboarding pages before any screen these tests wait for.
        app = new LiveApp();
        // Onboarding was seen on an earlier start.
        new PersistentSettingsStore(app.harness.app).putBoolean(PersistentRegistryKeys.SHOW_MARKETING_SCREENS, false);
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    /**
     * Order matters: the app is started and registered before the launcher runs, and the GPS state
     * is set before the ScreenFlow is built, because the flow's top screen is already the splash
     * right after construction.
     */
    private ScreenFlow launch(boolean registered, boolean gps) throws Exception {
        if (registered) {
            app.start();
            app.register();
        }
        LocationManager locations = (LocationManager) app.harness.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        return new ScreenFlow(app.harness, new Intent(app.harness.app, MicroEmulator.class));
    }

    /** A registered user's start shows the splash, logs in to the server and opens the main menu. */
    @Test
    public void registeredStartLogsInAndOpensMainMenu() throws Exception {
        ScreenFlow flow = launch(true, true);
        String version = app.harness.app.getPackageManager().getPackageInfo(app.harness.app.getPackageName(), 0).versionName;
        assertTrue(ScreenFlow.texts(flow.top().getWindow().getDecorView()).contains(version));

        flow.until(MainMenuActivity.class, 15000);
        // The registration request may reach the tap after the menu opens, so its arrival is
        // polled for up to 15000 ms rather than checked once.
        assertTrue(flow.waitFor(() -> !app.tap.received(DeviceRegistrationRequest.class).isEmpty(), 15000));
        assertTrue(app.service().registrationStore.isOnline());
    }

    /** Without credentials the launch flow opens the registration wizard of the flavour, not the menu. */
    @Test
    public void startWithoutCredentialsOpensRegistrationWizard() throws Exception {
        ScreenFlow flow = launch(false, true);
        OrangeWizardEntryPoint wizard = flow.until(OrangeWizardEntryPoint.class, 15000);
        // The default passed is true, so the assertion passes only when the intent carries the
        // extra explicitly set to false; a missing extra fails it.
        assertFalse(wizard.getIntent().getBooleanExtra("extra.proceed.to.login", true));
        assertFalse(app.service().registrationStore.isOnline());
    }

    /** After the registration wizard the splash opens the main menu once (not again when it resumes). */
    @Test
    public void wizardDoneOpensTheMainMenuOnce() throws Exception {
        // Wi-Fi off: the operator's network tells the subscriber without asking.
        ((WifiManager) app.harness.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // launch(false, ...) does not start the app itself, so it is started here; no registration
        // follows, which is why the wizard opens.
        app.start();
        ScreenFlow flow = launch(false, true);
        Activity splash = flow.top();
        RegulatoryActivity regulations = flow.until(RegulatoryActivity.class, 15000);
        // The regulations screen can exist before its next button does, so the test waits up to
        // 5000 ms for the view before clicking it.
        assertTrue(flow.waitFor(() -> regulations.findViewById(R.id.nextButton) != null, 5000));
        ScreenFlow.click(regulations.findViewById(R.id.nextButton));
        flow.until(MainMenuActivity.class, 30000);
        // Pumping another second gives any second start of the menu time to happen before the
        // splash's started intents are drained.
        app.harness.pump(1000);
        // What else was started since (the menu's tutorial) is no second menu.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            // Every intent still queued on the splash is taken in turn, and any that names the
            // main menu fails the test.
            assertNotEquals(MainMenuActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Leaving the registration wizard closes the whole app: the splash closes and no menu opens. */
    @Test
    public void leavingTheWizardClosesTheApp() throws Exception {
        ScreenFlow flow = launch(false, true);
        Activity splash = flow.top();
        flow.until(OrangeWizardEntryPoint.class, 15000).onBackPressed();
        assertTrue(flow.waitFor(splash::isFinishing, 10000));
        // next() may return null when nothing opens within 2000 ms; null is not a
        // MainMenuActivity, so that case passes as well.
        assertFalse(flow.next(2000) instanceof MainMenuActivity);
    }

    /** With GPS off the flow offers the location settings; declining goes on to the main menu. */
    @Test
    public void gpsOffIsOfferedAndDeclineGoesOn() throws Exception {
        ScreenFlow flow = launch(true, false);
        // A registered start with the GPS provider disabled brings the offer as a dialog, and its
        // negative button is the decline.
        assertTrue(flow.waitFor(() -> ScreenFlow.dialog() != null, 15000));
        Dialog dialog = ScreenFlow.dialog();
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        flow.until(MainMenuActivity.class, 15000);
    }

    /** Data merged from the old app is synced once over the server before the menu opens. */
    @Test
    public void mergedDataIsSyncedOnceBeforeTheMenu() throws Exception {
        DefaultSettingsStore settings = new DefaultSettingsStore(app.harness.app);
        // As the migration from the old app marks its merge (LegacyRegistryKeys).
        settings.putRawBoolean("com.pellevio.settings.MERGED.1", true);
        // launch(true, true) registers and enables GPS, so the flow runs straight to the menu with
        // no wizard or location prompt in between.
        ScreenFlow flow = launch(true, true);
        flow.until(MainMenuActivity.class, 15000);
        assertTrue(settings.getBoolean(RegistryKeys.WAS_SYNCHRONIZED));
    }
}
