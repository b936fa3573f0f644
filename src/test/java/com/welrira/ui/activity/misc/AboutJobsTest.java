/*
 * Tests the about screen, its update check and the acknowledgements list against a ServerTap, with
 * the app signed in by setUp. openAbout reaches About the way a user does, through the help menu's
 * About entry. It builds the activity from the intent the menu started and waits until the
 * revision text is filled, since that text appears after setup. The update tests click the update
 * button and tell the two server answers apart by what follows: a dialog fragment tagged
 * update_dialog, or an up-to-date toast.
 */
package com.welrira.ui.activity.misc;

import android.widget.ListView;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.net.protocol.request.VersionCheckRequest;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;
import com.welrira.ui.activity.menus.HelpMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, help, what's new, rate app, acknowledgements and the update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {
    private AppHarness harness;
    private ServerTap server;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        server = new ServerTap();
        T6Support.useServer(harness, server.url());
        T6Support.signIn(harness.service());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        harness.close();
        AppHarness.endProcess();
    }

    /** About, as the help menu (the main menu's About) opens it. */
    private AboutProgramActivity openAbout() throws Exception {
        HelpMenuActivity help = Robolectric.buildActivity(HelpMenuActivity.class).setup().get();
        T6Support.choose(harness, help, R.string.about_program);
        // nextStarted waits up to 5000 ms for the intent the help menu started.
        AboutProgramActivity about = Robolectric.buildActivity(AboutProgramActivity.class, harness.nextStarted(help, 5000)).setup().get();
        T6Support.waitFor(harness, () -> ((TextView) about.findViewById(R.id.about_revision)).length() > 0, 15000);
        return about;
    }

    /** An older version installed: the server offers its newer one. */
    @Test
    public void updateCheckOffersTheNewVersionTheServerNames() throws Exception {
        // Lowers the installed version name to 0.9 before the screen opens, so the server's
        // version is newer and the screen shows Version 0.9.
        shadowOf(harness.app.getPackageManager()).getInternalMutablePackageInfo(harness.app.getPackageName()).versionName = "0.9";
        AboutProgramActivity about = openAbout();
        assertEquals("Version 0.9", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.update).performClick();
        // The update dialog is a fragment found by its tag; its appearance marks the end of the
        // check.
        T6Support.waitFor(harness, () -> about.getSupportFragmentManager().findFragmentByTag("update_dialog") != null, 15000);

        assertNotNull(server.request(VersionCheckRequest.class));
        DefaultSettingsStore settings = new DefaultSettingsStore(about);
        // The answer is kept in settings: the download address ends in the app's apk path, and the
        // message names the new version.
        assertTrue(settings.getString(RegistryKeys.NEW_VERSION_URL).endsWith("/app/welrira.apk"));
        assertEquals("Version 1.0", settings.getString(RegistryKeys.NEW_VERSION_MESSAGE));
    }

    /** The installed version is the one the server offers: it is up to date. */
    @Test
    public void answerWithoutUrlMeansUpToDate() throws Exception {
        AboutProgramActivity about = openAbout();
        about.findViewById(R.id.update).performClick();
        T6Support.waitFor(harness, () -> about.getString(R.string.update_up_to_date).equals(ShadowToast.getTextOfLatestToast()), 15000);

        // No update dialog is added when the answer carries no URL.
        assertNull(about.getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }

    @Test
    public void acknowledgementsListTheBundledLicences() throws Exception {
        AcknowledgementsActivity screen = Robolectric.buildActivity(AcknowledgementsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.acknowledgements_list);

        assertTrue(list.getAdapter().getCount() > 2);
        String first = T6Support.texts(list.getAdapter().getView(0, null, list));
        assertTrue(first, first.startsWith("Android Support Library\nCopyright The Android Open Source Project."));
    }
}
