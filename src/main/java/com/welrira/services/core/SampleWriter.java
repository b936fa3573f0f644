/*
 * Runs as a background task that replaces the contents of one directory with the files of a
 * SoundFileList. It creates the directory, deletes what is in it, then saves each sound file
 * through FileSaver.
 */
package com.welrira.services.core;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.net.protocol.objects.SoundFileList;

import java.io.File;
import java.io.FileNotFoundException;

final class SampleWriter implements Runnable {
    private final SoundFileList samples;
    private final File targetDir;

    SampleWriter(SoundFileList samples, File targetDir) {
        this.samples = samples;
        this.targetDir = targetDir;
    }

    @Override
    public void run() {
        SoundFileList sounds = samples;
        File dir = targetDir;
        try {
            dir.mkdirs();

            File[] cleanFiles = dir.listFiles();
            if (cleanFiles != null) {
                for (File file : cleanFiles) {
                    file.delete();
                }
            }

            for (int i = 0, len = sounds.soundFiles.length; i < len; ++i) {
                FileSaver.saveFile(sounds.soundFiles[i], dir);
            }
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
