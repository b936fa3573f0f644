/*
 * Backs CacheStorage with a single file at cacheDir/getDirName()/getFileName(), so subclasses only
 * choose the two names. openOutput deletes any existing file before opening a new stream.
 * openInput wraps the file in a stream that deletes it on close, so each stored payload is read
 * back at most once. Both methods catch FileNotFoundException and return null, so callers must
 * check the stream for null.
 */
package com.welrira.services.async;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCacheStorage implements CacheStorage {

    protected final Context context;

    public FileCacheStorage(Context context) {

        this.context = context;
    }

    @NonNull
    private File getCacheFile() {
        // mkdirs also creates missing parent directories; if creation fails, opening the file
        // later throws FileNotFoundException, which both open methods turn into null.
        File nameded = new File(this.context.getCacheDir(), this.getDirName());
        if (!nameded.exists()) {
            nameded.mkdirs();
        }

        return new File(nameded, this.getFileName());
    }

    @Override
    public final OutputStream openOutput() {
        OutputStream result = null;

        try {
            File file = getCacheFile();
            if (file.exists()) {
                file.delete();
            }

            result = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public final InputStream openInput() {
        try {
            File file = getCacheFile();
            // A missing file yields null rather than an exception, so a read before any write gets
            // no stream.
            if (file.exists()) {
                return new CacheFileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected abstract String getFileName();

    protected abstract String getDirName();

    // Deletes the cache file when the stream is closed.
    private final class CacheFileInputStream extends InputStream {
        private final InputStream input;
        private final File file;

        CacheFileInputStream(File file) throws FileNotFoundException {
            this.file = file;
            this.input = new FileInputStream(file);
        }

        @Override
        public final int read() throws IOException {
            return this.input.read();
        }

        @Override
        public final int read(@NonNull byte[] b) throws IOException {
            return this.input.read(b);
        }

        @Override
        public final int read(@NonNull byte[] b, int off, int len) throws IOException {
            return this.input.read(b, off, len);
        }

        @Override
        public final void close() throws IOException {
            this.input.close();
            // Runs only after the inner stream closes; if that close throws, the delete is skipped
            // and the file remains for a later read.
            this.file.delete();
        }
    }
}
