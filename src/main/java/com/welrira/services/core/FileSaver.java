/*
 * Writes a MediaFile's bytes to a file named after it under a cache directory. saveFile first asks
 * isInsideDirectory whether the name's canonical path stays under that directory and returns false
 * if not. Otherwise it writes through a FileChannel, forces it to storage, and deletes the partial
 * file on a write error.
 */
package com.welrira.services.core;

import com.welrira.io.StreamUtils;
import com.welrira.net.protocol.objects.MediaFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileSaver {

    private static final String tag = FileSaver.class.getSimpleName();

    public static boolean saveFile(final MediaFile icon, File cacheDir) throws FileNotFoundException {
        boolean success = true;

        final File file = new File(cacheDir, icon.name);

        // A name such as "../x" resolves outside cacheDir and is rejected before any file is
        // opened.
        if (!isInsideDirectory(cacheDir, file)) {
            return false;
        }

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(file);
            FileChannel channel = os.getChannel();

            try {
                final ByteBuffer buffer = ByteBuffer.wrap(icon.data);
                channel.write(buffer);
                channel.force(true);
            } catch (IOException e) {
                success = false;
                // A failed write leaves no partial file behind, and the method reports false.
                file.delete();
            } finally {
                try {
                    channel.close();
                } catch (IOException e) {
                    return false;
                }
            }
        } finally {
            StreamUtils.closeQuietly(os);
        }

        return success;
    }

    private static boolean isInsideDirectory(final File dir, final File file) {
        try {
            // A null directory is treated as the current directory.
            final String base = (dir != null ? dir : new File("")).getCanonicalPath();
            final String path = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "/cache2/f" from matching base
            // "/cache".
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
