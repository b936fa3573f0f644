package com.welrira.services.core.logs;

import android.database.Cursor;

import com.welrira.LiveApp;
import com.welrira.T6Support;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.request.RouteRequest;
import com.welrira.services.core.logs.storage.LogDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.server.ServerTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 41: the status reply asks for the client's logs, which the next status requests carry. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestedLogsTest {
    private LiveApp app;
    private volatile boolean stored;

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** The client.log text of the last status request. */
    private String lastLog() {
        java.util.List<RouteRequest> requests = app.tap.received(RouteRequest.class);
        String log = ServerTap.root(requests.get(requests.size() - 1)).getString("client.log");
        return log == null ? "" : log;
    }

    private int unsentLiveTripRows() {
        Cursor rows = new LogDatabase(app.harness.app).getReadableDatabase()
                .rawQuery("select count(*) from client_event_logs where category=? and sent=0", new String[]{"live_trips"});
        rows.moveToFirst();
        int count = rows.getInt(0);
        rows.close();
        return count;
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void statusReplyAsksForLiveTripLogs() throws Exception {
        app = new LiveApp();
        app.tap.on(RouteRequest.class, request -> {
            PropertyBag status = new PropertyBag();
            status.putBoolean("is.day", true);
            status.putBoolean("send.logs", true);
            status.putObject("send.logs.categories", new String[]{"live_trips"});
            status.putBoolean("client.logs.stored", stored);
            return ServerTap.reply(0x20006, status);
        });
        T6Support.signIn(app.service());
        app.start();
        assertTrue(app.until(() -> !app.tap.received(RouteRequest.class).isEmpty(), 15000));
        assertEquals("", lastLog());

        // the log buffer writes what it holds once a minute: as a minute after its last write, set
        // under the buffer's lock once no write runs (an ending write would set its own time)
        Object buffer = ClientEventLogger.getInstance().logStore;
        Field lock = field(buffer, "bufferLock"), flushing = field(buffer, "flushing"), lastFlush = field(buffer, "lastFlush");
        assertTrue(app.harness.until(15000, () -> {
            synchronized (lock.get(null)) {
                if (flushing.getBoolean(buffer)) {
                    return false;
                }
                lastFlush.setLong(buffer, 0L);
                return true;
            }
        }));
        // each status check is logged in the live trips category, now kept and sent with the next ones
        assertTrue(app.until(() -> lastLog().contains("live_trips --haze-- CheckStatusTask performing operation"), 30000));
        assertTrue(unsentLiveTripRows() > 0);

        // the server says it stored them: they are marked sent
        stored = true;
        assertTrue(app.until(() -> unsentLiveTripRows() == 0, 15000));
    }
}
