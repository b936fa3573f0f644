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
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.objects.ImageRef;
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

import standin.server.ServerTap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app started by AppHarness for a registered user (the account the stand-in server makes for
 * a device, stored as the registration screens store it), with the core service running and
 * ServerTap as the app's server.
 */
final class DriveHarness {
    final AppHarness app;
    final ServerTap server;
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
        server = new ServerTap(app.server);
        PreferenceManager.getDefaultSharedPreferences(app.app).edit()
                .putString("pref_servers_list", server.url()).commit();
        String id = "0123456789";
        StringBuilder cert = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(("cert|" + id).getBytes(StandardCharsets.UTF_8))) {
            cert.append(String.format("%02x", b & 0xff));
        }
        service().registrationStore.login(cert.toString(), id, false);
        if (script != null) {
            script.accept(server);
        }
        app.serviceController.startCommand(0, 1);
        until(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service().isReady();
            }
        });
    }

    /**
     * The server's configuration lists these warning types: a speed camera (reported as itself,
     * announced with the phrase "radar"), a voice note and a section control that cannot be
     * reported; and the place categories.
     */
    static void config(ServerTap server) {
        server.answer(0x10005, configRecords());
    }

    static RecordSet configRecords() {
        PropertyBag list = new PropertyBag();
        list.putObject("warning.types", new PropertyBag[]{
                warningType(1, "Speed camera", 1, "radar"),
                warningType(26, "Voice note", 26, null),
                warningType(3, "Section control", null, "section")});
        PropertyBag warnings = hashed(list);
        RecordSet config = new RecordSet();
        config.add("20005", new PropertyBag());
        config.add("warnings", warnings);
        // The place categories: Food (Restaurant, Cafe) and Car (Fuel); cafes may not be added.
        PropertyBag tree = new PropertyBag();
        tree.putObject("names", new String[]{"Food", "Restaurant", "Cafe", "Car", "Fuel"});
        tree.putObject("ids", new int[]{100, 101, 102, 200, 201});
        tree.putObject("parents", new int[]{-1, 100, 100, -1, 200});
        PropertyBag categories = new PropertyBag();
        categories.putBag("categories", tree);
        categories.putObject("filter", new int[]{100, 200});
        config.add("plc.cat", hashed(categories));
        PropertyBag descriptors = new PropertyBag();
        descriptors.putObject("parking.categories", new PropertyBag[0]);
        descriptors.putObject("parking.types", new PropertyBag[0]);
        descriptors.putObject("parking.security.levels", new PropertyBag[0]);
        descriptors.putObject("unavailable.categories", new int[]{102});
        config.add("poi.descriptors", hashed(descriptors));
        return config;
    }

    static PropertyBag hashed(PropertyBag object) {
        PropertyBag holder = new PropertyBag();
        holder.putBag("obj", object);
        holder.putBag("hash", new ImageRef(new byte[]{4, 5, 6}).toBag());
        return holder;
    }

    private static PropertyBag warningType(int id, String name, Integer reportAs, String voice) {
        PropertyBag type = new PropertyBag();
        type.putInt("type.id", id);
        type.putString("name", name);
        if (reportAs != null) {
            type.putInt("report.as", reportAs);
        }
        type.putString("voice.id", voice);
        return type;
    }

    ContextService service() {
        return app.service();
    }

    /** Pumps the app until the condition holds; false if it does not within the time. */
    boolean until(long millis, Callable<Boolean> condition) throws Exception {
        return app.until(millis, condition);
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
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        app.pump(250);
    }

    /**
     * The phone's speaker: the content of every sound file the app hands to a MediaPlayer, in
     * order (each plays for a second).
     */
    static List<String> speaker() {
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
                    played.add(new String(content.toByteArray(), StandardCharsets.UTF_8));
                    return "fd:" + played.size();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
        server.close();
        app.close();
        AppHarness.endProcess();
    }
}
