/*
 * Recursive zip packing and unpacking over java.util.zip streams, sharing one chunked copy loop.
 * zipFiles walks a folder tree and writes one entry per file. unzipFiles writes the entries back
 * below a folder and counts the files. The caller owns the zip streams and closes them.
 */
package com.welrira.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs folders into zip archives and unpacks them.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Adds every file under dir, recursively, to the archive, named by its path below dir after
     * the prefix (none when null). Files whose names end with one of excludedSuffixes are left out.
     */
    public static void zipFiles(ZipOutputStream zip, File dir, String prefix, String[] excludedSuffixes) throws IOException {
        File[] files = dir.listFiles();
        // When dir is unreadable or not a directory, listFiles gives null and nothing is added.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // With prefix null, dir/a/b.txt becomes entry a/b.txt; directories get no entry of
            // their own, so empty ones vanish from the archive.
            String name = prefix == null ? file.getName() : prefix + "/" + file.getName();
            if (file.isDirectory()) {
                zipFiles(zip, file, name, excludedSuffixes);
            } else if (!isExcluded(file.getName(), excludedSuffixes)) {
                zip.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Writes the archive's files below dir, keeping their paths; returns how many were written.
     */
    public static int unzipFiles(ZipInputStream zip, File dir) throws IOException {
        int count = 0;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            // Every entry must resolve strictly inside dir. Entries such as ../x, or one naming
            // dir itself, abort the whole unpack with an IOException, and files already written
            // stay in place.
            if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Entry outside target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                // Folder entries are created but not counted.
                target.mkdirs();
            } else {
                // Parent folders are made first because file entries can arrive without matching
                // folder entries.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy stops there.
                    copy(zip, out);
                } finally {
                    out.close();
                }
                count++;
            }
            zip.closeEntry();
        }
        return count;
    }

    private static boolean isExcluded(String name, String[] excludedSuffixes) {
        if (excludedSuffixes != null) {
            for (String suffix : excludedSuffixes) {
                if (name.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read reports the end; neither stream is closed here.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
