/*
 * Tests map browsing without OpenGL. A Camera with a 1080x1920 viewport is turned into a
 * CameraTileFrustum's level and bounds. MapManager's lookup is then run as the renderer would run
 * it, until every tile in those bounds is loaded, and the DiskTileCache behind the manager is
 * checked for the tiles. Other tests drive the map screen opened from the main menu: its start
 * point, following a fix, and the zoom buttons read through the scale label. The static helpers
 * feed each other: camera feeds view, and view feeds browse.
 */
package com.welrira.services.map;

import android.widget.TextView;

import com.welrira.AppHarness;
import com.welrira.Orange.R;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.routing.RouteHarness;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Map browsing. The map is drawn with OpenGL, which Robolectric cannot give; what the
 * app does on its own is tested: the camera's view turned into a tile level and bounds, the tile
 * requests the renderer's lookup sends to the server, and the tiles parsed, kept and cached on
 * disk.
 */
@RunWith(RobolectricTestRunner.class)
public class MapBrowsingTest {
    /**
     * Warsaw is the default centre the tests expect; Lublin lies outside a near view of Warsaw but
     * inside a far one.
     */
    static final GeoLocation WARSAW = new FixedPointLocation(52.2297, 21.0122);
    static final GeoLocation LUBLIN = new FixedPointLocation(51.2465, 22.5684);

    /** The camera as the map screen builds it (CameraFactory), on a 1080x1920 screen. */
    static Camera camera(float zoom) {
        return camera(WARSAW, zoom);
    }

    static Camera camera(GeoLocation center, float zoom) {
        // The zoom is converted with toMapUnits before it reaches the camera.
        Camera camera = new Camera(2f, center, Camera.toMapUnits(zoom));
        camera.setViewport(1080, 1920);
        return camera;
    }

    /** The tile level and bounds of the whole view, as the renderer takes them every frame. */
    static CameraTileFrustum view(Camera camera) {
        CameraTileFrustum frustum = new CameraTileFrustum();
        // Asserted because every caller needs a frustum actually filled from the camera.
        assertTrue(frustum.update(camera, 0, 0, 0, 0));
        return frustum;
    }

    /** Runs the renderer's per-frame lookup until every visible tile is in; the level drawn. */
    static byte browse(RouteHarness h, final CameraTileFrustum frustum) throws Exception {
        final MapManager map = h.service.mapManager;
        final byte[] level = new byte[1];
        h.await(() -> {
            // The level lookup returns is used rather than frustum.level, so the check runs
            // against the layer actually chosen.
            level[0] = map.lookup(frustum.level, frustum.bounds);
            TileLayer layer = map.getEntry(level[0]);
            for (int code : layer.tileIdsFor(frustum.bounds)) {
                // A single missing tile makes the condition false, so await runs the lookup again;
                // that lookup is what requests the tiles.
                if (layer.isMissing(code)) {
                    return false;
                }
            }
            return true;
        }, 20000);
        return level[0];
    }

    @After
    public void endProcess() {
        AppHarness.endProcess();
    }

    /** The map opened from the main menu's map tile. */
    static MapViewActivity openMap(RouteHarness h) throws Exception {
        MainMenuActivity menu = h.open(MainMenuActivity.class, null);
        menu.onAction(120);
        return (MapViewActivity) h.opened(menu);
    }

    @Test
    public void browsingTheMapDownloadsAndCachesTheVisibleTiles() throws Exception {
        RouteHarness h = new RouteHarness().register();
        openMap(h);
        CameraTileFrustum frustum = view(camera(2f));
        byte level = browse(h, frustum);
        // At this zoom, the level drawn is the level the frustum asked for.
        assertEquals(frustum.level, level);

        int[] visible = h.service.mapManager.getEntry(level).tileIdsFor(frustum.bounds);
        assertTrue(visible.length > 0);
        // The cast relies on the manager's map being a DiskTileCache.
        DiskTileCache cache = (DiskTileCache) h.service.mapManager.getMap();
        // Tiles reach the disk after they are loaded, so the cache is polled until every visible
        // id exists there.
        h.await(() -> cache.existingTiles(level, visible).size() == visible.length, 5000);
        // A tile read back from the disk cache is the tile the server sent.
        final List<FullTile> read = new ArrayList<FullTile>();
        // The tile is read back asynchronously; onMapChunk hands over the parsed tile.
        cache.loadTile(new TileId(visible[0], level), true, new MapSegmentListener() {
            @Override
            public void onMapChunk(FullTile tile) {
                read.add(tile);
            }

            @Override
            public void onMapSegment(TileId id) {
            }
        });
        h.await(() -> !read.isEmpty(), 5000);
        assertEquals(new TileId(visible[0], level), read.get(0).tileId);
        h.close();
    }

    @Test
    public void theMapFromTheMenuStartsInWarsawAndFollowsTheUser() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapViewActivity map = openMap(h);
        // No fix and no saved map centre yet: searches look around the default place, Warsaw.
        assertEquals(52.2297, map.getReference().location.getLocation().getLatitude(), 1e-4);
        assertEquals(21.0122, map.getReference().location.getLocation().getLongitude(), 1e-4);
        // The first fix, in Lublin: the map follows the user.
        h.fix(LUBLIN.getLatitude(), LUBLIN.getLongitude(), 0f, 0f);
        // The map controller is active after the first fix, which is how the map follows the user.
        assertTrue(h.service.mapController.mapController.isActive());
        assertEquals(LUBLIN.getLatitude(), map.getReference().location.getLocation().getLatitude(), 1e-4);
        h.close();
    }

    /** The map's scale as its zoom label shows it, in metres. */
    static double shownScale(MapViewActivity map) {
        // The label may start with "(A) ", which is removed; then "1.5 km" gives 1.5 × 1000 = 1500
        // and "200 m" gives 200.
        String[] shown = ((TextView) map.findViewById(R.id.zoom_view)).getText().toString().replace("(A) ", "").split(" ");
        return Double.parseDouble(shown[0]) * ("km".equals(shown[1]) ? 1000 : 1);
    }

    @Test
    public void theZoomButtonsZoomOutAndInAStepATap() throws Exception {
        RouteHarness h = new RouteHarness().register();
        MapViewActivity map = openMap(h);
        h.fix(LUBLIN.getLatitude(), LUBLIN.getLongitude(), 0f, 0f);
        // Each tap on zoom-out shows a wider scale, each tap on zoom-in a closer one.
        for (int tap = 0; tap < 4; tap++) {
            double before = shownScale(map);
            map.findViewById(R.id.zoom_out_button).performClick();
            // Lets the zoom change update the label before it is read again.
            h.app.pump(250);
            assertTrue(shownScale(map) > before);
        }
        for (int tap = 0; tap < 2; tap++) {
            double before = shownScale(map);
            map.findViewById(R.id.zoom_in_button).performClick();
            h.app.pump(250);
            assertTrue(shownScale(map) < before);
        }
        h.close();
    }

    @Test
    public void cameraMathsTurnTheViewIntoLevelsAndScreenPoints() {
        Camera near = camera(2f);
        CameraTileFrustum nearView = view(near);
        CameraTileFrustum farView = view(camera(500f));
        // Zooming out gives a coarser tile level and a wider view around the same centre.
        assertTrue(nearView.level > farView.level);
        assertTrue(nearView.contains(WARSAW));
        assertFalse(nearView.contains(LUBLIN));
        assertTrue(farView.contains(WARSAW));
        assertTrue(farView.contains(LUBLIN));
        // A screen point taken to the map and back lands where it was.
        android.graphics.Point back = near.toScreenPoint(near.toGeoPoint(300, 700));
        assertEquals(300, back.x, 1);
        assertEquals(700, back.y, 1);
    }

    @Test
    public void tilesAlreadyOnDiskAreNotRequestedAgain() throws Exception {
        RouteHarness h = new RouteHarness().register();
        openMap(h);
        CameraTileFrustum frustum = view(camera(2f));
        byte level = browse(h, frustum);
        // The first visible tile at the browsed level is the one known to be cached.
        int cached = h.service.mapManager.getEntry(level).tileIdsFor(frustum.bounds)[0];
        DiskTileCache cache = (DiskTileCache) h.service.mapManager.getMap();
        h.await(() -> cache.existingTiles(level, new int[]{cached}).size() == 1, 5000);

        // Only the tile missing from the disk is downloaded.
        final List<TileId> received = new ArrayList<TileId>();
        final boolean[] complete = new boolean[1];
        CompletionListener listener = new CompletionListener() {
            @Override
            public void onMapChunk(FullTile tile) {
                received.add(tile.tileId);
            }

            @Override
            public void onComplete() {
                complete[0] = true;
            }
        };
        // The first tile of a Lublin view at the same level lies outside the Warsaw tiles already
        // browsed, so it is not on disk yet.
        int missing = h.service.mapManager.getEntry(level).tileIdsFor(view(camera(LUBLIN, 2f)).bounds)[0];
        // The job asks for both ids, but only the missing one should come back through onMapChunk.
        h.run(cache.createJob(new MapTilesRequest(new int[]{cached, missing}, level, null), listener));
        h.await(() -> received.size() == 1, 5000);
        assertEquals(new TileId(missing, level), received.get(0));
        // With every tile on disk no request is sent and the download completes at once.
        h.run(cache.createJob(new MapTilesRequest(new int[]{cached, missing}, level, null), listener));
        // The first job left the Lublin tile on disk too, so this job finds both, completes, and
        // delivers no new chunk.
        h.await(() -> complete[0], 5000);
        assertEquals(1, received.size());
        h.close();
    }
}
