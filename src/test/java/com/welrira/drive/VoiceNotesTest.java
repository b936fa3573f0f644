/*
 * Records a voice note from the map's report menu, then checks the report sent to the server and
 * the MP3 file left in external storage. The note is then listed and deleted on the voice notes
 * screen. Every test starts from an app that got its configuration within 10 s.
 */
package com.welrira.drive;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.model.storage.PropertyBag;
import com.welrira.ui.activity.map.MapViewActivity;
import com.welrira.ui.activity.menus.settings.VoiceNotesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Voice notes recorded while driving, then listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNotesTest {
    private DriveHarness app;

    @Before
    public void start() throws Exception {
        app = new DriveHarness();
        assertTrue(app.configured(10000));
    }

    @After
    public void stop() throws Exception {
        app.close();
    }

    @Test
    public void aVoiceNoteIsRecordedSentListedAndDeleted() throws Exception {
        MapViewActivity map = app.open(MapViewActivity.class, MapViewActivity.createBrowseMapIntent(app.app.app));
        GridView types = ReportsTest.reportMenu(app, map);
        // The second report type, at position and id 1, is the one whose main option records.
        types.performItemClick(types.getChildAt(1), 1, 1);
        // A quarter second lets the report screen show its record option.
        app.app.pump(250);
        View record = map.findViewById(R.id.warning_main_option);
        record.performClick();
        assertEquals(app.app.app.getString(R.string.warning_recording), ((TextView) map.findViewById(R.id.warning_main_label)).getText().toString());
        // One second passes between starting and stopping.
        app.app.pump(1000);
        // The same button stops the recording, and the note goes out as a report.
        record.performClick();
        assertTrue(app.received(ReportsTest.REPORT, 1, 5000));

        PropertyBag report = ReportsTest.rootOf(app.server.received(ReportsTest.REPORT).get(0));
        // The note goes out as report type 26 and names its file relative to external storage.
        assertEquals(26, report.getInt("type.id").intValue());
        String name = report.getString("voice.file.name");
        // Six digits, an underscore and eight digits, e.g. VoiceNotes/123456_12345678.mp3. The
        // name doubles as the failure message.
        assertTrue(name, name.matches("VoiceNotes/\\d{6}_\\d{8}\\.mp3"));
        File note = new File(android.os.Environment.getExternalStorageDirectory(), name);
        assertTrue(isMp3(note));

        VoiceNotesActivity notes = app.open(VoiceNotesActivity.class, new Intent(app.app.app, VoiceNotesActivity.class));
        ListView list = (ListView) notes.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter holds File objects, so the listed item is the very file the report named.
        assertEquals(note, list.getAdapter().getItem(0));
        // A long press on the note's row offers Delete, which takes the file and its row.
        list.getChildAt(0).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first menu entry is Delete. Its view is built from the adapter rather than taken
        // from the dialog list's children.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertFalse(note.exists());
        assertEquals(0, list.getAdapter().getCount());
        // The list's empty view shows once the last note is gone.
        assertEquals(View.VISIBLE, notes.findViewById(android.R.id.empty).getVisibility());
    }

    /** An MP3 stream: its first frame starts with the 11-bit frame sync. */
    private static boolean isMp3(File file) throws Exception {
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            // read must return both bytes in one call, so a file shorter than two bytes gives
            // false.
            return in.read(head) == 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0;
        }
    }
}
