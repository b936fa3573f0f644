package com.welrira.drive;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPoint2;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.PackedLandmarks;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.Message2;
import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.services.map.MapManager;
import com.welrira.ui.activity.map.MapViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: road warnings. The warnings come with the map tiles; driving towards one, the app
 * finds it ahead and warns with the warning type's phrase. The speed limits come with the tiles'
 * roads: driving too fast on one, the app says to slow down.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadWarningsTest {
    static final int TILES = 0x1000A;
    /** A speed camera 60 m north of where the drive ends. */
    static final FixedPoint2 CAMERA = new FixedPoint2(52.2335, 21.0122);
    private DriveHarness app;

    @After
    public void stop() throws Exception {
        app.close();
    }

    /** The server's tiles carry the warnings that lie in them. */
    static void warningInTiles(standin.server.ServerTap server, final FixedPoint2 at, final int typeId) {
        server.rewrite(TILES, new standin.server.ServerTap.Rewrite() {
            @Override
            public void rewrite(Message2 request, Message2 reply) {
                for (int i = 0; i < reply.body.size(); i++) {
                    PropertyBag tile = reply.body.valueAt(i);
                    TileId id = new TileId(tile.getBag("tile.id"));
                    PropertyBag[] warnings = new PropertyBag[0];
                    if (id.equals(TileId.tileOfPoint(id.level, at))) {
                        PropertyBag warning = new PropertyBag();
                        warning.putLong("id", 77L);
                        warning.putInt("type.id", typeId);
                        warning.putLong("location", at.toKey());
                        warning.putFloat("radius", 500f);
                        warning.putFloat("alert.before", 0.5f);
                        warnings = new PropertyBag[]{warning};
                    }
                    PropertyBag list = new PropertyBag();
                    list.putObject("warnings", warnings);
                    PropertyBag traffic = new PropertyBag();
                    traffic.putObject("along", new byte[0]);
                    traffic.putObject("against", new byte[0]);
                    traffic.putObject("indices", new byte[]{0});
                    PropertyBag dynamic = new PropertyBag();
                    dynamic.putLong("valid.until", System.currentTimeMillis() + 3600000L);
                    dynamic.putBag("traffic", traffic);
                    dynamic.putBag("warnings", list);
                    tile.getBag("roads").putBag("dynamic.data", dynamic);
                }
            }
        });
    }

    /** The map view's renderer looks up the tiles around the point until they are all in. */
    static void showMapAround(DriveHarness app, FixedPoint2 center) throws Exception {
        final MapManager map = app.service().mapManager;
        Camera camera = new Camera(2f, center, Camera.toMapUnits(2f));
        camera.setViewport(1080, 1920);
        final CameraTileFrustum frustum = new CameraTileFrustum();
        assertTrue(frustum.update(camera, 0, 0, 0, 0));
        assertTrue(app.until(20000, () -> {
            TileLayer layer = map.getEntry(map.lookup(frustum.level, frustum.bounds));
            for (int code : layer.tileIdsFor(frustum.bounds)) {
                if (layer.isMissing(code)) {
                    return false;
                }
            }
            return true;
        }));
    }

    /**
     * The server's tile around 52.2310 N holds one two-way street along 21.0122 E, Marszalkowska
     * in Warszawa, with the limit sign 1 (50 km/h) both ways.
     */
    static void roadInTiles(standin.server.ServerTap server) {
        final FixedPoint2 middle = new FixedPoint2(52.2310, 21.0122);
        server.rewrite(TILES, new standin.server.ServerTap.Rewrite() {
            @Override
            public void rewrite(Message2 request, Message2 reply) {
                for (int i = 0; i < reply.body.size(); i++) {
                    PropertyBag tile = reply.body.valueAt(i);
                    TileId id = new TileId(tile.getBag("tile.id"));
                    if (id.equals(TileId.tileOfPoint(id.level, middle))) {
                        PropertyBag lines = new PropertyBag();
                        lines.putBag("points", new PackedLandmarks(new GeoLocation[]{
                                new FixedPoint2(52.2280, 21.0122), new FixedPoint2(52.2340, 21.0122)}).toBag());
                        // One line strip (type 2) through points 0 and 1.
                        lines.putObject("lines", new byte[]{1, 2, 2, 0, 1});
                        PropertyBag roads = tile.getBag("roads");
                        roads.putBag("lines", lines);
                        roads.putObject("lanes", new byte[]{0x11});
                        roads.putObject("z.levels", new byte[]{0});
                        roads.putObject("category.ids", new byte[]{3});
                        for (String key : new String[]{"rhs.driving", "exits", "tunnels", "roundabouts", "closed", "incomplete"}) {
                            roads.putObject(key, new boolean[]{key.equals("rhs.driving")});
                        }
                        roads.putObject("admin.names.dict", new String[]{"Warszawa"});
                        roads.putObject("street.names.dict", new String[]{"Marszalkowska"});
                        roads.putObject("road.numbers.dict", new String[]{""});
                        for (String key : new String[]{"admin.names", "street.names", "road.numbers"}) {
                            roads.putObject(key + ".idxs", new short[]{0});
                        }
                        roads.putObject("speed.limits", new short[]{0x0101});
                    }
                }
            }
        });
    }

    /** The configuration's limit signs: 1 is 50 km/h. */
    static void limitSigns(standin.server.ServerTap server) {
        RecordSet config = VoiceGuidanceTest.annaPackConfig();
        PropertyBag sign = new PropertyBag();
        sign.putInt("identifier", 1);
        sign.putFloat("limit", 50f);
        sign.putInt("icon.id", 50);
        PropertyBag limits = new PropertyBag();
        limits.putObject("limits", new PropertyBag[]{sign});
        config.add("speed.lmt", DriveHarness.hashed(limits));
        server.answer(VoiceGuidanceTest.CONFIG, config);
    }

    /** The app set up with a speed camera in its tiles, the map open and its tiles in. */
    private MapViewActivity drive() throws Exception {
        return drive(server -> {
            VoiceGuidanceTest.annaPack(server);
            warningInTiles(server, CAMERA, 1);
        });
    }

    /** The app set up with the server's script, the map open and its tiles in. */
    private MapViewActivity drive(java.util.function.Consumer<standin.server.ServerTap> script) throws Exception {
        app = new DriveHarness(server -> {
            VoiceGuidanceTest.voices(server);
            script.accept(server);
        });
        app.received(VoiceGuidanceTest.CONFIG, 1, 10000);
        app.fix(52.2300, 21.0122, 15f, 0f);
        MapViewActivity map = app.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(app.app.app));
        showMapAround(app, new FixedPoint2(52.2310, 21.0122));
        return map;
    }

    /** Drives 24 s at 54 km/h on the given course (0 north, 180 south) from 52.2300 N. */
    private void driveFor24Seconds(float course) throws Exception {
        double step = course == 0f ? 0.000135 : -0.000135;
        for (int i = 1; i <= 24; i++) {
            app.fix(52.2300 + i * step, 21.0122, 15f, course);
        }
        app.app.pump(1000);
    }

    @Test
    public void aSpeedCameraAheadIsAnnouncedAsItComesCloser() throws Exception {
        MapViewActivity map = drive();
        List<String> speaker = DriveHarness.speaker();
        driveFor24Seconds(0f);
        // Once at each spoken distance: the distance, the type's phrase, a pause.
        assertEquals(Arrays.asList("mp3:500mp3:radarmp3:pause", "mp3:300mp3:radarmp3:pause",
                "mp3:200mp3:radarmp3:pause", "mp3:100mp3:radarmp3:pause", "mp3:50mp3:radarmp3:pause"), speaker);
        assertEquals(View.VISIBLE, map.findViewById(R.id.warning_bar).getVisibility());
        assertEquals("30 m", ((TextView) map.findViewById(R.id.warning_distance)).getText().toString());
    }

    @Test
    public void drivingOverTheRoadsLimitIsToldToSlowDownOnce() throws Exception {
        MapViewActivity map = drive(server -> {
            limitSigns(server);
            roadInTiles(server);
        });
        List<String> speaker = DriveHarness.speaker();
        // 54 km/h on a 50 road is within the warning level's 10 km/h; then 8 s at 72 km/h.
        app.fix(52.2300, 21.0122, 15f, 0f);
        app.fix(52.2301, 21.0122, 15f, 0f);
        app.app.pump(500);
        assertTrue(speaker.isEmpty());
        for (int i = 1; i <= 8; i++) {
            app.fix(52.2301 + i * 0.00018, 21.0122, 20f, 0f);
        }
        app.app.pump(1000);
        assertEquals(Arrays.asList("mp3:slow_downmp3:pause"), speaker);
        // The info bar names the street the driver is on.
        assertTrue(DriveHarness.texts(map.getWindow().getDecorView()).contains("Marszalkowska\n"));
    }

    @Test
    public void duringAPhoneCallTheWarningIsShownButNotSpoken() throws Exception {
        MapViewActivity map = drive();
        shadowOf((TelephonyManager) app.app.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        List<String> speaker = DriveHarness.speaker();
        driveFor24Seconds(0f);
        assertTrue(speaker.isEmpty());
        assertEquals(View.VISIBLE, map.findViewById(R.id.warning_bar).getVisibility());
    }

    @Test
    public void aCameraBehindTheDriverIsNeitherShownNorAnnounced() throws Exception {
        MapViewActivity map = drive();
        List<String> speaker = DriveHarness.speaker();
        driveFor24Seconds(180f);
        assertTrue(speaker.isEmpty());
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.warning_bar).getVisibility());
    }

    @Test
    public void aWarningTypeTheUserSwitchedOffIsNeitherShownNorAnnounced() throws Exception {
        MapViewActivity map = drive();
        PreferenceManager.getDefaultSharedPreferences(app.app.app).edit().putBoolean("warning.types.settings.1", false).commit();
        List<String> speaker = DriveHarness.speaker();
        driveFor24Seconds(0f);
        assertTrue(speaker.isEmpty());
        assertNotEquals(View.VISIBLE, map.findViewById(R.id.warning_bar).getVisibility());
    }
}
