/*
 * Follows a crash from a screen's crash hook to the report screen and on to the crash logger.
 * crashAndSend stores a crash through AboutProgramActivity.reportCrash, builds the report activity
 * from the intent it started, confirms the question dialog and waits for the report screen to
 * finish. Tests then read what harness.server.web received and the stacktrace kept in
 * CrashReporter's preferences. A sent report clears the kept stacktrace, a failed one keeps it,
 * and a report screen recreated mid-send still finishes after a single post.
 */
package com.welrira.ui.activity.misc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.T6Support;
import com.welrira.crash.CrashReportType;
import com.welrira.services.core.CrashReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A crash is kept, offered to the user on the next screen and posted to the crash logger. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
        T6Support.signIn(harness.service());
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
        AppHarness.endProcess();
    }

    /**
     * A screen's crash hook stores the crash and starts the report screen, which asks, then sends
     * to the crash logger's address, which the setting points at the web stand-in.
     */
    private ReportCrashActivity crashAndSend() throws Exception {
        AboutProgramActivity screen = Robolectric.buildActivity(AboutProgramActivity.class).setup().get();
        // reportCrash is called only once the screen's context service is available, which happens
        // after setup.
        T6Support.waitFor(harness, () -> screen.getContextService() != null, 15000);
        // The count 2 given here is posted as the string "2" under the count key.
        screen.reportCrash(Thread.currentThread(), new IllegalStateException("map tile missing"), 2, CrashReportType.DIALOG);
        Intent report = harness.nextStarted(screen, 5000);
        ReportCrashActivity sender = Robolectric.buildActivity(ReportCrashActivity.class, report).setup().get();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isFinishing becomes true when the send ends, whether it succeeded or failed, so the
        // success and failure tests share this wait.
        T6Support.waitFor(harness, sender::isFinishing, 15000);
        return sender;
    }

    @Test
    public void crashIsPostedToTheCrashLogger() throws Exception {
        ReportCrashActivity sender = crashAndSend();

        Map<String, String> posted = harness.server.web.crashReports.get(0);
        assertEquals("map tile missing", posted.get("message"));
        assertTrue(posted.get("stacktrace"), posted.get("stacktrace").startsWith("java.lang.IllegalStateException: map tile missing"));
        assertEquals(T6Support.ACCOUNT_ID, posted.get("id"));
        assertEquals("2", posted.get("count"));
        assertEquals(sender.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        // The kept stacktrace is removed once the logger has accepted the report.
        assertNull(new CrashReporter(harness.app).getPreferences().getString("stacktrace", null));
    }

    @Test
    public void reportTheLoggerDoesNotTakeIsKeptForLater() throws Exception {
        // Closing the web server before the crash makes the post fail with a network error.
        harness.server.web.close();
        ReportCrashActivity sender = crashAndSend();

        assertEquals(sender.getString(R.string.error_network_connection), ShadowToast.getTextOfLatestToast());
        // After the failed post, the stacktrace is still in the reporter's preferences.
        assertTrue(new CrashReporter(harness.app).getPreferences().getString("stacktrace", "").contains("map tile missing"));
    }

    /** The screen is turned while the report is sent: the turned screen closes when the send ends. */
    @Test
    public void reportScreenTurnedWhileSendingClosesWhenTheSendEnds() throws Exception {
        AboutProgramActivity screen = Robolectric.buildActivity(AboutProgramActivity.class).setup().get();
        T6Support.waitFor(harness, () -> screen.getContextService() != null, 15000);
        screen.reportCrash(Thread.currentThread(), new IllegalStateException("map tile missing"), 2, CrashReportType.DIALOG);
        ActivityController<ReportCrashActivity> sender = Robolectric.buildActivity(ReportCrashActivity.class, harness.nextStarted(screen, 5000)).setup();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's message runs until the send has started (its wait is shown), then the
        // screen turns before the send's end can be handled.
        while (ShadowAlertDialog.getLatestDialog() == question) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // recreate destroys the screen and builds a new instance, which must still learn that the
        // send ended and then finish.
        ReportCrashActivity turned = sender.recreate().get();
        T6Support.waitFor(harness, turned::isFinishing, 15000);
        // Exactly one post: the recreated screen does not send the report again.
        assertEquals(1, harness.server.web.crashReports.size());
    }
}
