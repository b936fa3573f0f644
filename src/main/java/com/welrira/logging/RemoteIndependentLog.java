/*
 * Singleton that buffers tagged log entries in a bounded list and ships them as one POST request
 * through SimpleConnectionService. The flusher runnable drains the buffer under its lock and
 * formats each entry as a bracketed line with time, tag and message. It then posts to the main
 * looper to start the service with the text, the registration secret and the send time. Afterwards
 * it clears the sending flag under the flusher's own lock. Only the GPS and LOG tags are enabled
 * at construction.
 */
package com.welrira.logging;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welrira.AppConstants;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.RegistrationStore;
import com.welrira.utils.LimitedList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class RemoteIndependentLog {

    private static final RemoteIndependentLog instance = new RemoteIndependentLog();
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");

    /**
     * Bounded by LimitedList with a limit of 150 entries.
     */
    private final LimitedList<LogEntry> buffer = new LimitedList<LogEntry>(150);
    /**
     * Volatile so a change made on one thread is seen by the others.
     */
    private volatile boolean sending;
    private Set<Tags> enabledTags = new HashSet<Tags>();
    private CoreService service;
    /**
     * Bound to the main looper, so the service start below runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RemoteIndependentLog() {
        enabledTags.add(Tags.GPS);
        enabledTags.add(Tags.LOG);
    }

    public static void init() {
    }

    public static void ensureLoaded() {
        // Referencing Tags.LOG makes the JVM initialise the Tags enum.
        Tags tag = Tags.LOG;
    }

    private static final class LogEntry {

        private long time;
        private RemoteIndependentLog.Tags tag;
        private String message;

        @Override
        public final String toString() {
            return "[" + timeFormat.format(new Date(time)) + "][" + tag + "][" + message + "]";
        }

    }

    private Runnable flusher = new Runnable() {
        @Override
        public final void run() {
            ArrayList<LogEntry> snapshot = new ArrayList<LogEntry>();
            // Copying and clearing under one lock means entries added while this batch is
            // formatted go into the next batch, and none is sent twice.
            synchronized (buffer) {
                snapshot.addAll(buffer);
                buffer.clear();
            }

            final StringBuilder message = new StringBuilder();
            for (LogEntry entry : snapshot) {
                message.append(entry.toString()).append("\r\n");
            }

            handler.post(new Runnable() {
                @Override
                public final void run() {
                    long time = System.currentTimeMillis();
                    // With no service attached the batch is dropped, since the buffer was already
                    // cleared.
                    if (service != null) {
                        RegistrationStore store = service.registrationStore;
                        // SimpleConnectionService posts to the url extra and sends every other
                        // extra as a form field.
                        Intent intent = new Intent(service, SimpleConnectionService.class)
                                .putExtra("url", AppConstants.webAddress(service, "https://logs.example/builder/remote_log/"))
                                .putExtra("msg", message.toString().trim())
                                .putExtra("id", store.secret)
                                .putExtra("time", new Date(time).toString())
                                .putExtra("raw_time", Long.toString(time));
                        service.startService(intent);
                    }
                }
            });

            // Locks on the flusher object itself, not on the buffer.
            synchronized (flusher) {
                sending = false;
            }
        }
    };

    public enum Tags {

        SYS, GPS, OGL, UI, LOG;

    }

}
