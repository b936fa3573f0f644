/*
 * Simulates an upgrade from the old app. Its places file and its category settings file are
 * written into the files directory before start, and the account is then signed in. Through the
 * ServerTap the test checks the order: the raw places bytes go out in the first packet, ahead of
 * device registration. The places the server returns become favourites, the upload happens once,
 * and both old files are deleted after use. The app is created inside the test, and tearDown
 * closes it.
 */
package com.welrira.legacy;

import com.welrira.LiveApp;
import com.welrira.T6Support;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.Position;
import com.welrira.model.storage.StorageWriter;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.request.DeviceRegistrationRequest;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.net.protocol.request.UserDataSyncRequest;
import com.welrira.net.protocol.request.FavoritesSyncRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import standin.server.ServerTap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The old app's place files are sent to the server before the login, and the places the
 * server reads from them become the user's favourites; its category choice is taken over.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMigrationTest {
    private LiveApp app;

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    @Test
    public void oldPlacesAndCategoriesAreTakenOver() throws Exception {
        app = new LiveApp();
        // The old app kept its places in the protocol's storage format.
        File points = new File(app.harness.app.getFilesDir(), "mp.points");
        ByteArrayOutputStream oldPoints = new ByteArrayOutputStream();
        // Serialising into memory first keeps the exact bytes, which are later compared with the
        // upload.
        StorageWriter writer = new StorageWriter(oldPoints);
        writer.write(new FavoriteLocationList(new FavoriteLocation[]{
                new FavoriteLocation("Cottage", new Waypoint(new Position(new FixedPointLocation(49.2992, 19.9496))))}).toBag());
        writer.flush();
        Files.write(points.toPath(), oldPoints.toByteArray());
        File categories = new File(app.harness.app.getFilesDir(), "POI.CATS.SETTINGS");
        writeOldCategories(categories);
        // Signs in before start, so the migration runs for a signed-in account.
        T6Support.signIn(app.service());
        app.start();
        // Waits for both the favourites taken over and a registration request, up to 15 s.
        assertTrue(app.until(() -> !app.service().settingsManager.userLocations.getAll().isEmpty()
                && !app.tap.received(DeviceRegistrationRequest.class).isEmpty(), 15000));

        FavoriteLocation cottage = app.service().settingsManager.userLocations.getAll().get(0);
        assertEquals("Cottage", cottage.getName());
        List<Packet> sent = app.tap.received(Packet.class);
        // The upload must be the very first packet and registration the second, so the places
        // reach the server before the login.
        assertTrue(sent.get(0) instanceof UserDataSyncRequest);
        assertTrue(sent.get(1) instanceof DeviceRegistrationRequest);
        // The uploaded points field must equal the written file byte for byte.
        assertArrayEquals(oldPoints.toByteArray(), ServerTap.root(sent.get(0)).getBytes("points"));
        // The old places file is deleted once it has been uploaded.
        assertFalse(points.exists());
        // the first favourites sync after the login keeps them, and the migration is not repeated
        assertTrue(app.until(() -> !app.tap.received(FavoritesSyncRequest.class).isEmpty(), 15000));
        // Runs the app 2 s longer, so that a repeated migration would have had time to send a
        // second upload.
        app.harness.pump(2000);
        assertEquals("Cottage", app.service().settingsManager.userLocations.getAll().get(0).getName());
        assertEquals(1, app.tap.received(UserDataSyncRequest.class).size());
        // after the login the old point-of-interest choice is taken over: the chosen category only
        assertTrue(app.until(() -> !categories.exists(), 5000));
        // Category 501 was written as chosen and 502 was not, and the filter must follow that.
        assertTrue(app.service().settingsManager.categoryFilter.getStore().isEnabled(501));
        assertFalse(app.service().settingsManager.categoryFilter.getStore().isEnabled(502));
    }

    /** The old app's category file: version, one group of two categories, the first chosen. */
    private static void writeOldCategories(File file) throws Exception {
        // DataOutputStream writes big-endian, and writeUTF adds a two-byte length, so each field's
        // width and order must match the reader exactly.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(0);
            out.writeInt(0);
            // The short 1 is the count of groups that follows.
            out.writeShort(1);
            out.writeUTF("Fuel");
            out.writeInt(5);
            out.writeInt(0);
            // The short 2 is the count of categories in the group.
            out.writeShort(2);
            // Each category is written as its name, its id, its chosen flag (true only for 501)
            // and a trailing int.
            for (int id = 501; id <= 502; id++) {
                out.writeUTF("Station " + id);
                out.writeInt(id);
                out.writeBoolean(id == 501);
                out.writeInt(0);
            }
        }
    }
}
