/*
 * Runs the device registration wizard end to end against a LiveApp whose server tap records
 * RegistrationRequest and can be told to answer with an error. Each test creates the app with
 * Wi-Fi off in start, may switch Wi-Fi back on, and then walks screens with ScreenFlow.
 * acceptRegulations starts the app, opens the wizard's entry point and clicks through the
 * regulations to the registration screen. The tests then check how many registration requests went
 * out, whether the registration store is online, and which registration id and secret were stored.
 */
package com.welrira.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.pellevio.exceptions.ServerExceptionIdentifiers;
import com.welrira.net.protocol.request.RegistrationRequest;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.ui.activity.core.RegulatoryActivity;
import com.welrira.ui.activity.core.WiFiControlSupportActivity;
import com.welrira.ui.activity.marketing.MarketingActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.registration.OrangeRegistrationActivity;
import com.welrira.ui.activity.registration.OrangeWizardEntryPoint;
import com.welrira.view.ProgressButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ghost (anonymous device) registration through the flavour's wizard. */
@RunWith(RobolectricTestRunner.class)
public class GhostRegistrationJobsTest {
    /**
     * Created fresh in start for every test and closed in stop.
     */
    private LiveApp app;

    @Before
    public void start() throws Exception {
        app = new LiveApp();
        // Wi-Fi already off: the operator's network can tell the subscriber without asking.
        ((WifiManager) app.harness.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** Accepts the regulations and waits on the registration screen; the screen flow from there. */
    private ScreenFlow acceptRegulations() throws Exception {
        // The app is started here rather than in start, so tests can switch Wi-Fi on before it
        // runs.
        app.start();
        ScreenFlow flow = new ScreenFlow(app.harness, new Intent(app.harness.app, OrangeWizardEntryPoint.class));
        RegulatoryActivity regulations = flow.until(RegulatoryActivity.class, 15000);
        // The regulations screen may add its next button after it appears, so the click waits for
        // the view to exist.
        assertTrue(flow.waitFor(() -> regulations.findViewById(R.id.nextButton) != null, 5000));
        ScreenFlow.click(regulations.findViewById(R.id.nextButton));
        flow.until(OrangeRegistrationActivity.class, 15000);
        return flow;
    }

    /** Accepting the regulations registers the device and stores the credentials the server sends. */
    @Test
    public void acceptedRegulationsRegisterTheDeviceAndStoreCredentials() throws Exception {
        ScreenFlow flow = acceptRegulations();
        Activity wizard = null;
        // Walks from screen to screen, waiting up to 15 s for each, until none is left or the top
        // is the entry point while finishing; wizard keeps the last screen visited before the walk
        // stopped.
        for (Activity top = flow.top(); top != null && !(top instanceof OrangeWizardEntryPoint && top.isFinishing()); top = flow.next(15000)) {
            wizard = top;
        }
        assertEquals(1, app.tap.received(RegistrationRequest.class).size());
        assertTrue(app.service().registrationStore.isOnline());
        String id = new PersistentSettingsStore(app.harness.app).getString(PersistentRegistryKeys.REGISTRATION_ID);
        // The stored id must be exactly ten digits; the assertion message shows the value when it
        // is not.
        assertTrue(id, id.matches("[0-9]{10}"));
        // The registration store's secret must equal the stored id.
        assertEquals(id, app.service().registrationStore.secret);
        assertTrue(wizard instanceof OrangeWizardEntryPoint);
        // The entry point hands RESULT_OK back to whoever launched the wizard.
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }

    /** A server error keeps the device unregistered and lets the user try again. */
    @Test
    public void serverErrorLeavesNoCredentialsAndOffersRetry() throws Exception {
        // Every registration request is answered with the cannot-register error.
        app.tap.on(RegistrationRequest.class, request -> ServerTap.error(ServerExceptionIdentifiers.E_CANNOT_REGISTER));
        ScreenFlow flow = acceptRegulations();
        // Wi-Fi is off already, so its screen returns at once and the request goes out.
        flow.until(WiFiControlSupportActivity.class, 10000);
        // Moves on past the Wi-Fi screen once it returns.
        flow.next(10000);
        // The server's error is told in a toast (after the regulations' own "saved" toast).
        String error = "Error " + ServerExceptionIdentifiers.E_CANNOT_REGISTER;
        assertTrue(flow.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The user is left on the registration screen, which is still open and offline.
        Activity waiting = flow.top();
        assertTrue(waiting instanceof OrangeRegistrationActivity);
        assertFalse(waiting.isFinishing());
        assertFalse(app.service().registrationStore.isOnline());
        ProgressButton next = (ProgressButton) waiting.findViewById(R.id.nextButton);
        // texts gathers the button's text; the button must read continue again and be enabled, so
        // the user can retry.
        assertEquals(app.harness.app.getString(R.string.do_continue), ScreenFlow.texts(next).trim());
        assertTrue(next.isEnabled());
    }

    /** Declining to switch Wi-Fi off sends nothing and shows the regulations again. */
    @Test
    public void keepingWifiOnRegistersNothingAndAsksAgain() throws Exception {
        ((WifiManager) app.harness.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        ScreenFlow flow = acceptRegulations();
        flow.until(WiFiControlSupportActivity.class, 10000);
        // The Wi-Fi screen asks with a dialog, whose negative button declines to switch Wi-Fi off.
        assertTrue(flow.waitFor(() -> ScreenFlow.dialog() != null, 10000));
        ((AlertDialog) ScreenFlow.dialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        flow.until(RegulatoryActivity.class, 15000);
        // No registration request went out and the store stays offline.
        assertTrue(app.tap.received(RegistrationRequest.class).isEmpty());
        assertFalse(app.service().registrationStore.isOnline());
    }

    /** From a fresh install's launcher with Wi-Fi on: agreeing to switch it off registers the device and opens the menu. */
    @Test
    public void agreeingToTurnWifiOffRegistersTheDevice() throws Exception {
        ((WifiManager) app.harness.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Starts from the launcher activity, which on a fresh install shows the marketing screen
        // first; skip moves on to the regulations.
        ScreenFlow flow = new ScreenFlow(app.harness, new Intent(app.harness.app, MicroEmulator.class));
        flow.until(MarketingActivity.class, 15000).findViewById(R.id.skip_button).performClick();
        RegulatoryActivity regulations = flow.until(RegulatoryActivity.class, 15000);
        assertTrue(flow.waitFor(() -> regulations.findViewById(R.id.nextButton) != null, 5000));
        ScreenFlow.click(regulations.findViewById(R.id.nextButton));
        flow.until(WiFiControlSupportActivity.class, 15000);
        assertTrue(flow.waitFor(() -> ScreenFlow.dialog() != null, 10000));
        ((AlertDialog) ScreenFlow.dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Wi-Fi goes off, and on again after the registration: each switch gives the network 10 s
        // of wall-clock time, while the pumps move the app's clock about twice as fast.
        flow.until(MainMenuActivity.class, 90000);
        // Exactly one request was sent, a ten-digit id is stored as the secret, and Wi-Fi is on
        // again after registering.
        assertEquals(1, app.tap.received(RegistrationRequest.class).size());
        String id = new PersistentSettingsStore(app.harness.app).getString(PersistentRegistryKeys.REGISTRATION_ID);
        assertTrue(id, id.matches("[0-9]{10}"));
        assertEquals(id, app.service().registrationStore.secret);
        assertTrue(app.service().wifiStatus.isWifiEnabled());
    }
}
