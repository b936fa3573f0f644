/*
 * Finds the voice notes folder under the external storage root, creating it on demand, and lists
 * what it holds. The folder is named by a string resource.
 */
package com.welrira.ui.controller;

import android.content.Context;
import android.os.Environment;

import com.welrira.Orange.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class VoiceNoteStorage {
    private final Context context;
    /**
     * The pattern puts time before date: 14:05:09 gives a name starting 140509_, followed by a
     * two-digit day, two-digit month and four-digit year.
     */
    final SimpleDateFormat fileNameFormat = new SimpleDateFormat("HHmmss_ddMMyyyy");

    public VoiceNoteStorage(Context context) {
        this.context = context;
    }

    public File getVoiceNotesDir() {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.voice_notes_dir_name) + "/");
        if(!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    public List<File> listVoiceNotes() {
        File recordsDir = getVoiceNotesDir();
        List<File> ret = new ArrayList<File>();
        // Returns an empty list when the folder is missing or listFiles returns null; subfolders
        // are listed too.
        if (recordsDir.exists()) {
            File[] voiceNotes = recordsDir.listFiles();
            if (voiceNotes != null) {
                for (File voiceNote : voiceNotes) {
                    ret.add(voiceNote);
                }
            }
        }
        return ret;
    }

}
