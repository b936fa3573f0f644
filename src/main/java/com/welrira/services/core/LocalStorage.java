/*
 * Persists one PropertyBag per binding in the app files directory under the binding's storageKey,
 * with a sibling file ending in "_old" as a backup. createStorage reads the main file, falls back
 * to the backup when it is missing or unreadable, and returns an empty bag when that also fails.
 * initStorage renames a non-empty current file to the backup, writes the new file and deletes the
 * backup only after the write succeeds. All file work runs under the binding's monitor, so reads
 * and writes for one binding do not interleave within the process.
 */
package com.welrira.services.core;

import android.content.Context;

import com.welrira.io.StreamUtils;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.model.storage.StorageReader;
import com.welrira.model.storage.StorageWriter;
import com.welrira.utils.StringInterner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalStorage implements SettingsManager.StorageFactory {
    private static final String TAG = LocalStorage.class.getSimpleName();

    private static File getFile(Context context, ManagerBinding binding) {
        return new File(context.getFilesDir(), binding.storageKey);
    }

    private static File getBackupFile(Context context, ManagerBinding binding) {
        return new File(context.getFilesDir(), binding.storageKey + "_old");
    }

    @Override
    public final PropertyBag createStorage(Context context, ManagerBinding info) {
        File f = getFile(context, info);
        synchronized (info) {
            try {
                // A missing file goes straight to the backup; a read error goes there through the
                // IOException handler below.
                InputStream in = new BufferedInputStream(new FileInputStream(f));
                try {
                    PropertyBag read = new StorageReader(in, StringInterner.getInstance()).read();
                    return read;
                } catch (IOException e) {
                    Object[] objArr = new Object[]{info.storageKey};
                    PropertyBag loadBackup = loadBackup(context, info);
                    return loadBackup;
                } finally {
                    // The finally block closes the stream even after the return inside the try.
                    StreamUtils.closeQuietly(in);
                }
            } catch (FileNotFoundException e2) {
                return loadBackup(context, info);
            }
        }
    }

    private static PropertyBag loadBackup(Context context, ManagerBinding info) {
        File f = getBackupFile(context, info);
        synchronized (info) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(f));
                try {
                    PropertyBag read = new StorageReader(in, StringInterner.getInstance()).read();
                    return read;
                } catch (IOException e) {
                    Object[] objArr = new Object[]{info.storageKey};
                    // An unreadable backup gives an empty bag instead of an error, so callers
                    // always receive a bag.
                    PropertyBag propertyBag = new PropertyBag();
                    return propertyBag;
                } finally {
                    StreamUtils.closeQuietly(in);
                }
            } catch (FileNotFoundException e2) {
                return new PropertyBag();
            }
        }
    }

    @Override
    public final boolean initStorage(Context context, ManagerBinding info, PropertyBagProvider properties) {
        File file = getFile(context, info);
        File backup = getBackupFile(context, info);
        synchronized (info) {
            boolean old = false;
            // An absent or empty file is not renamed, so a backup left by an earlier failed write
            // survives this attempt.
            if (file.exists() && file.length() > 0) {
                old = file.renameTo(backup);
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                OutputStream out2 = new BufferedOutputStream(out);
                StorageWriter storage = new StorageWriter(out2);
                storage.write(properties.toBag());
                storage.flush();
                out2.close();
                // The backup is removed only if this call created it and the new file was written
                // completely.
                if (old) {
                    backup.delete();
                }
                return true;
            } catch (FileNotFoundException e2) {
                Object[] objArr2 = new Object[]{info.storageKey};
                return false;
            } catch (IOException e) {
                StreamUtils.closeQuietly(out);
                // Deleting the partially written file makes the next read find no main file and
                // fall through to the backup.
                file.delete();
                Object[] objArr = new Object[]{info.storageKey};
                return false;
            }
        }
    }
}
