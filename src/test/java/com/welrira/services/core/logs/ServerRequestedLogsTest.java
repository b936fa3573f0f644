/*
 * Tests that the client's logs reach the server when a status reply asks for them. A signed-in
 * LiveApp waits for status requests, then the test clock is moved on a minute so the log buffer
 * writes to the client_event_logs table. The test then checks that a status request carried the
 * logged line and that the rows were marked sent. The helpers read the RouteRequests recorded by
 * the tap and count rows straight from the log database.
 */
package com.welrira.services.core.logs;

import android.database.Cursor;

import com.welrira.LiveApp;
import com.welrira.T6Support;
import com.welrira.net.protocol.request.RouteRequest;
import com.welrira.services.core.logs.storage.LogDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import standin.server.ServerTap;

import static org.junit.Assert.assertTrue;

/**
 * The status reply asks for the client's logs, which the next status requests carry. The
 * log buffer writes once a minute: its storage classes are instrumented so that it keeps time on
 * the clock the test drives, as the status checks do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrira.services.core.logs.storage")
public class ServerRequestedLogsTest {
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    private int statusRequests() {
        // Status requests are recorded as RouteRequest objects, so this counts the status checks
        // sent so far.
        return app.tap.received(RouteRequest.class).size();
    }

    /** Whether a status request carried the text in its client log. */
    private boolean sent(String text) {
        List<RouteRequest> requests = app.tap.received(RouteRequest.class);
        for (RouteRequest request : requests) {
            // A request with no client.log entry yields null and is skipped.
            String log = ServerTap.root(request).getString("client.log");
            if (log != null && log.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts live_trips rows whose sent column equals the argument: 0 counts rows not yet sent and
     * 1 counts rows already sent.
     */
    private int liveTripRows(int sent) {
        Cursor rows = new LogDatabase(app.harness.app).getReadableDatabase()
                .rawQuery("select count(*) from client_event_logs where category=? and sent=?", new String[]{"live_trips", Integer.toString(sent)});
        // count(*) always returns exactly one row, so moveToFirst lands on it.
        rows.moveToFirst();
        int count = rows.getInt(0);
        rows.close();
        return count;
    }

    @Test
    public void statusReplyAsksForLiveTripLogs() throws Exception {
        app = new LiveApp();
        T6Support.signIn(app.service());
        // Signing in before start means the first status check already runs signed in.
        app.start();
        // the first reply asks for the live trips log; the next status check is logged in it
        assertTrue(app.until(() -> statusRequests() >= 2, 15000));

        // a minute on, the log buffer writes what it holds at its next entry, and the status
        // requests after that write carry it
        int written = liveTripRows(0) + liveTripRows(1);
        // The row count is taken before the clock moves, so the wait below is satisfied only by
        // rows written after that.
        app.harness.idleFor(Duration.ofMinutes(1));
        assertTrue(app.until(() -> liveTripRows(0) + liveTripRows(1) > written, 15000));
        // Every recorded request is searched, so the entry may arrive in any status request after
        // the write.
        assertTrue(app.until(() -> sent("live_trips --haze-- CheckStatusTask performing operation"), 15000));

        // the stand-in keeps what it was sent and says so: the rows are marked sent
        assertTrue(app.until(() -> liveTripRows(0) == 0 && liveTripRows(1) > 0, 15000));
    }
}
