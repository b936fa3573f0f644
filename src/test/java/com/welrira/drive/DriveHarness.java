/*
 * Wraps AppHarness with what a driving test needs. The constructor points the app at a ServerTap,
 * logs in a fixed device id, lets an optional script prime the server, starts the core service and
 * waits until it is ready. Tests then open activities with open, feed GPS fixes with fix, and pump
 * the app with until, configured or received until a condition holds. close shuts the app, then
 * the tap, then the process. speaker and texts are static and need no harness.
 */
package com.welrira.drive;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.services.context.ContextService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import standin.server.ServerTap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app started by AppHarness for a registered user (the account the stand-in server makes for
 * a device, stored as the registration screens store it), with the core service running and
 * ServerTap as the app's server.
 */
public final class DriveHarness {
    final AppHarness app;
    final ServerTap server;
    /**
     * Counts the fixes sent through this harness; each fix is stamped that many seconds ahead of
     * the clock.
     */
    private int fixes;

    DriveHarness() throws Exception {
        this(null);
    }

    /** The script gives the server its answers before the app first syncs with it. */
    DriveHarness(Consumer<ServerTap> script) throws Exception {
        app = new AppHarness();
        // A phone has been on for a while before the app starts (the app's location recorder
        // takes a sample at most every half minute since boot).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The tap is built on AppHarness's server. The preference written below makes the app send
        // its requests to the tap's URL.
        server = new ServerTap(app.server);
        PreferenceManager.getDefaultSharedPreferences(app.app).edit()
                .putString("pref_servers_list", server.url()).commit();
        String id = "0123456789";
        StringBuilder cert = new StringBuilder();
        // The certificate is the SHA-1 of "cert|" plus the id, written as 40 lowercase hex digits.
        // & 0xff widens each byte to 0..255, so negative bytes also format as two digits.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(("cert|" + id).getBytes(StandardCharsets.UTF_8))) {
            cert.append(String.format("%02x", b & 0xff));
        }
        // The user is logged in before the service starts, so the service's first start finds a
        // registered user.
        service().registrationStore.login(cert.toString(), id, false);
        // The script runs after login and before startCommand, so the answers it sets are in place
        // for the first sync.
        if (script != null) {
            script.accept(server);
        }
        app.serviceController.startCommand(0, 1);
        // Waits up to 15 seconds for the service to report isReady.
        until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service().isReady();
            }
        });
    }

    ContextService service() {
        return app.service();
    }

    /** Pumps the app until the condition holds; false if it does not within the time. */
    boolean until(long millis, Callable<Boolean> condition) throws Exception {
        return app.until(millis, condition);
    }

    /** Pumps until the app holds the server's configuration (its warning types). */
    boolean configured(long millis) throws Exception {
        // Stored warning types show that the first configuration answer has arrived; an empty
        // iterable means not yet.
        return until(millis, () -> service().navigationService.getRemoteData().storage.getWarnings().iterator().hasNext());
    }

    /** Pumps until the server has received the given number of requests of the id. */
    boolean received(final int requestId, final int count, long millis) throws Exception {
        return until(millis, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received(requestId).size() >= count;
            }
        });
    }

    /** An activity of the app, created, started and resumed, with the service bound. */
    <T extends Activity> T open(Class<T> type, android.content.Intent intent) throws Exception {
        // setup runs create, start, postCreate, resume and visible. The half-second pump after it
        // lets the service binding and posted work finish.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        app.pump(500);
        return controller.get();
    }

    /** A GPS fix reaches the app as the platform's location manager hands it on. */
    void fix(double latitude, double longitude, float speedMetresPerSecond, float bearing) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setSpeed(speedMetresPerSecond);
        location.setBearing(bearing);
        // A receiver gets at most one fix a second, so each fix is a second after the last.
        fixes++;
        location.setTime(System.currentTimeMillis() + fixes * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 1000000000L);
        // Injected through Robolectric's location manager shadow so the app's registered listeners
        // receive it. The quarter-second pump then lets them handle it.
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        app.pump(250);
    }

    /**
     * The phone's speaker: every sound file the app hands to a MediaPlayer, in order (each plays
     * for a second): the phrases the stand-in's silent MP3 frames carry, one space apart, or else
     * the file's content.
     */
    public static List<String> speaker() {
        // A copy-on-write list, so the test can read it while the transform adds to it from
        // whatever thread sets a data source.
        final List<String> played = new CopyOnWriteArrayList<String>();
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                try {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    FileInputStream in = new FileInputStream(fd);
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        content.write(buffer, 0, n);
                    }
                    // ISO-8859-1 maps each byte to exactly one char, so binary content survives as
                    // text.
                    String text = new String(content.toByteArray(), StandardCharsets.ISO_8859_1);
                    // Content starting with the byte 0xFF is read as MP3 frames: runs of printable
                    // ASCII (! to ~) are the phrases, joined by single spaces. Any other content
                    // is recorded as it is.
                    played.add(text.startsWith("\u00ff") ? Pattern.compile("[!-~]+").matcher(text).results()
                            .map(MatchResult::group).collect(Collectors.joining(" ")) : text);
                    // The returned string becomes the data source's key; "fd:" plus the running
                    // count keeps each played file distinct.
                    return "fd:" + played.size();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source lasts 1000 ms with no preparation delay, so each sound completes
                // after one second of Robolectric time.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        return played;
    }

    /** Every text shown in the view's tree, one a line. */
    static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        collect(view, shown);
        return shown.toString();
    }

    private static void collect(View view, StringBuilder shown) {
        // A view that is gone or invisible hides its whole subtree, so nothing under it is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The walk is depth-first in child order. Subclasses of TextView, such as buttons, count
        // as text too.
        if (view instanceof TextView) {
            shown.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /**
     * Ends the app's process: Robolectric keeps static fields from one test to the next, and the
     * app sets up its process-wide event logger once per process.
     */
    void close() throws Exception {
        // The app is closed before the tap it talks to, and the process is ended last, once both
        // are shut.
        app.close();
        server.close();
        AppHarness.endProcess();
    }
}
