/*
 * Runs the app's first-run paths end to end: the onboarding pages and their flag, the page
 * buttons, the menu tutorial on a fresh install versus the what's-new dialog after an upgrade, the
 * greeting after a credentials login, and the prompts counted over twenty launcher starts. Each
 * test gets a new LiveApp with the GPS provider already enabled. launch() only builds a ScreenFlow
 * on the launcher intent, so each test sets up registration and stored flags itself before calling
 * it.
 */
package com.welrira.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.widget.EditText;

import com.welrira.LiveApp;
import com.welrira.Orange.R;
import com.welrira.net.protocol.errors.AccountRegistrationResponse;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.marketing.MarketingActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;
import com.welrira.ui.activity.menus.dialogs.WhatsNewDialog;
import com.welrira.ui.activity.misc.NicknameInducementActivity;
import com.welrira.ui.activity.misc.UserTutorialActivity;
import com.welrira.ui.activity.misc.WelcomeActivity;
import com.welrira.ui.activity.registration.CredentialsActivity;
import com.welrira.ui.activity.registration.OrangeWizardEntryPoint;
import com.welrira.ui.activity.registration.WizardEntryPointActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding and the first-run notices. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {
    private LiveApp app;

    @Before
    public void start() throws Exception {
        app = new LiveApp();
        // GPS is on for every test so that no launch stops at the location-settings offer a
        // disabled provider brings.
        LocationManager locations = (LocationManager) app.harness.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    private ScreenFlow launch() throws Exception {
        return new ScreenFlow(app.harness, new Intent(app.harness.app, MicroEmulator.class));
    }

    /** The first start shows the onboarding pages once; skipping them goes on to the wizard. */
    @Test
    public void firstStartShowsOnboardingOnceThenTheWizard() throws Exception {
        ScreenFlow flow = launch();
        MarketingActivity marketing = flow.until(MarketingActivity.class, 15000);
        assertTrue(ScreenFlow.texts(marketing.getWindow().getDecorView()).contains(app.harness.app.getString(R.string.marketing_title_1)));
        // The flag is already false while the onboarding is still on screen, which is what limits
        // it to a single showing.
        assertFalse(new PersistentSettingsStore(app.harness.app).getBoolean(PersistentRegistryKeys.SHOW_MARKETING_SCREENS));

        // Skip leaves the onboarding at once; with no registration in this test, the flow goes on
        // to the registration wizard.
        marketing.findViewById(R.id.skip_button).performClick();
        flow.until(OrangeWizardEntryPoint.class, 15000);
    }

    /** Next turns the pages and closes the onboarding instead of showing the bare last page. */
    @Test
    public void nextTurnsThePagesThenCloses() throws Exception {
        // Built directly with Robolectric rather than from the launcher, so no ScreenFlow follows
        // it and the test pumps the harness itself, 250 ms after each press, before reading texts.
        Activity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        marketing.findViewById(R.id.next_button).performClick();
        app.harness.pump(250);
        assertTrue(ScreenFlow.texts(marketing.getWindow().getDecorView()).contains(app.harness.app.getString(R.string.marketing_title_2)));
        marketing.findViewById(R.id.next_button).performClick();
        app.harness.pump(250);
        // Two presses bring the view to the text of marketing_title_4 without finishing; the third
        // press finishes the activity at once, with no pump needed.
        assertTrue(ScreenFlow.texts(marketing.getWindow().getDecorView()).contains(app.harness.app.getString(R.string.marketing_title_4)));
        assertFalse(marketing.isFinishing());
        marketing.findViewById(R.id.next_button).performClick();
        assertTrue(marketing.isFinishing());
    }

    /** A fresh install shows the main menu's tutorial once; an upgraded one does not, and shows what's new once. */
    @Test
    public void menuTutorialOnFreshInstallOnlyAndWhatsNewAfterUpgrade() throws Exception {
        // Onboarding is marked as seen and the app is registered, so this launch goes straight to
        // the main menu.
        new PersistentSettingsStore(app.harness.app).putBoolean(PersistentRegistryKeys.SHOW_MARKETING_SCREENS, false);
        app.start();
        app.register();
        ScreenFlow flow = launch();
        flow.until(MainMenuActivity.class, 15000);
        // On this first, fresh-install start, the screen that follows the menu within 5000 ms must
        // be the tutorial.
        assertTrue(flow.next(5000) instanceof UserTutorialActivity);

        // The same install updated to a newer version, started again.
        PackageInfo info = shadowOf(app.harness.app.getPackageManager()).getInternalMutablePackageInfo(app.harness.app.getPackageName());
        // A last-update time later than the install time marks the install as updated, and the
        // raised version code makes it a newer version.
        info.lastUpdateTime = info.firstInstallTime + 1;
        info.versionCode++;
        // The list of shown tutorials is cleared so that the missing tutorial below is due to the
        // upgrade, not to the tutorial having been recorded as shown.
        new PersistentSettingsStore(app.harness.app).remove(PersistentRegistryKeys.SHOWN_TUTORIALS_LIST);
        ScreenFlow again = launch();
        MainMenuActivity menu = again.until(MainMenuActivity.class, 15000);
        assertFalse(again.next(3000) instanceof UserTutorialActivity);
        // The what's-new dialog is found under the fragment tag "dialog", and its flag is already
        // false, so it is shown only once.
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("dialog") instanceof WhatsNewDialog);
        assertFalse(new DefaultSettingsStore(app.harness.app).getBoolean(RegistryKeys.SHOW_WHATS_NEW_DIALOG));
    }

    /** The greeting the server sends with the registration is shown when the wizard ends. */
    @Test
    public void registrationGreetingIsShownAfterTheWizard() throws Exception {
        app.start();
        // An account the server already holds.
        AccountRegistrationResponse account = app.perform(new RegistrationJob(app.service().getClientConfig(), null, null, null, app.service().tracker,
                null, null, null, null, false, null, null, null));
        // The wizard entry is opened directly, without the launcher, so the test can drive it into
        // the login path and check its own result at the end.
        ScreenFlow flow = new ScreenFlow(app.harness, new Intent(app.harness.app, WizardEntryPointActivity.class));
        // The data screen's answer "log in with an ID and password" opens the credentials screen.
        CredentialsActivity.handleResult((WizardEntryPointActivity) flow.top(), null);
        CredentialsActivity login = flow.until(CredentialsActivity.class, 5000);
        ((EditText) login.findViewById(R.id.user_id)).setText(account.getId());
        ((EditText) login.findViewById(R.id.pass)).setText(account.getPass());
        // The ID and password are the ones the registration job returned, so the server sees an
        // existing account and greets the user as returning.
        login.onForward(null);

        WelcomeActivity welcome = flow.until(WelcomeActivity.class, 15000);
        String shown = ScreenFlow.texts(welcome.getWindow().getDecorView());
        assertTrue(shown.contains("Welcome back"));
        assertTrue(shown.contains("You are signed in to account " + account.getId() + "."));
        // Leaving the welcome screen returns to the wizard, which must then finish with RESULT_OK
        // within 5000 ms.
        welcome.onBackClicked(null);
        Activity wizard = flow.next(5000);
        assertTrue(flow.waitFor(wizard::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }

    /**
     * Each start from the launcher, after the app was closed and its service ended, is counted:
     * the nickname prompt comes after the third start, once more after the thirteenth, and the
     * rate prompt after the twentieth.
     */
    @Test
    public void startsBringTheNicknameAndRatePrompts() throws Exception {
        app.start();
        app.register();
        // Each character records what followed the menu on one start: N for the nickname prompt, T
        // for the tutorial, R when the rate dialog fragment is present, and - for none.
        StringBuilder shown = new StringBuilder();
        for (int start = 1; start <= 20; start++) {
            ScreenFlow flow = launch();
            MainMenuActivity menu = flow.until(MainMenuActivity.class, 15000);
            Activity next = flow.next(3000);
            shown.append(next instanceof NicknameInducementActivity ? 'N' : next instanceof UserTutorialActivity ? 'T'
                    : menu.getSupportFragmentManager().findFragmentByTag("app.rate.dialog") != null ? 'R' : '-');
            // Back is pressed until the screen that followed is finishing, so it cannot hold up
            // the next start; a null next skips the loop.
            while (next != null && !next.isFinishing()) {
                next.onBackPressed();
            }
            flow.until(MainMenuActivity.class, 5000);
            // The user closes the app from its notification: the screens close, the service stops itself and ends.
            assertTrue(app.until(() -> shadowOf(app.service()).getLastForegroundNotification() != null, 5000));
            shadowOf(app.service()).getLastForegroundNotification().actions[0].actionIntent.send();
            // Each pass must either see a further screen within 5000 ms or find no screen left, so
            // the loop ends only once every screen has closed.
            while (flow.top() != null) {
                assertTrue(flow.next(5000) != null || flow.top() == null);
            }
            // Fifteen seconds of idle harness time pass before the self-stop is checked;
            // endService then ends the service, so the next pass starts the app from scratch.
            app.harness.idleFor(Duration.ofSeconds(15));
            assertTrue(app.until(() -> shadowOf(app.service()).isStoppedBySelf(), 5000));
            app.harness.endService();
        }
        // Read by position: start 1 shows the tutorial (fresh install), starts 3 and 13 show the
        // nickname prompt, start 20 shows the rate dialog, and the other sixteen show nothing.
        assertEquals("T-N---------N------R", shown.toString());
    }
}
