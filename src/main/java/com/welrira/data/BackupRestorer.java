/*
 * Pulls the legacy export archive from a content provider, unpacks it into the files folder and
 * records the outcome as a status integer. restore opens the archive, maps the result to pending,
 * failed or restored, and stores that value. It then calls watch, which keeps one static
 * ContentObserver registered while the status is pending and drops it otherwise. The observer
 * calls restore again on each change notice, so the cycle repeats until the archive is unpacked or
 * fails.
 */
package com.welrira.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.welrira.settings.DefaultSettingsStore;
import com.welrira.settings.RegistryKeys;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Restores the data the legacy app exported. The legacy data package's exporter publishes its
 * archive (the legacy app's files) through its content provider; the files are unpacked into this
 * app's files folder, where LegacyMigrator takes them over. Until the archive is there the restore
 * is pending: the provider's change notice runs it again. Every outcome is stored as
 * PREF_LEGACY_DATA_RESTORE_STATUS, which the service polls while it waits.
 */
public class BackupRestorer {

    public static final int STATUS_PENDING = 100;
    public static final int STATUS_FAILED = 101;
    public static final int STATUS_RESTORED = 102;

    private static ContentObserver pendingObserver;

    private final Context context;
    private final Uri archiveUri;

    public BackupRestorer(Context context) {
        // Keeps the application context, because the static observer holds this object and can
        // outlive any activity that created it.
        this.context = context.getApplicationContext();
        String suffix = DataHelper.getPackageSuffix(context, "com.welrira.legacy");
        // The authority follows this app's flavour. A package of com.welrira.legacy.beta yields
        // com.welrira.data.beta.exporter, and a package without that prefix yields
        // com.welrira.data.exporter.
        this.archiveUri = Uri.parse("content://com.welrira.data" + suffix + ".exporter/export.zip");
    }

    public int restore() {
        int status;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(archiveUri);
            // A null stream is treated like a missing archive: the restore waits for the next
            // change notice.
            if (in == null) {
                status = STATUS_PENDING;
            } else {
                ZipInputStream zip = new ZipInputStream(in);
                // An archive holding no files counts as failed, and an entry escaping the files
                // folder raises an IOException that also ends as failed.
                status = ZipUtils.unzipFiles(zip, context.getFilesDir()) > 0 ? STATUS_RESTORED : STATUS_FAILED;
            }
        } catch (FileNotFoundException e) {
            // No exporter or no archive yet.
            status = STATUS_PENDING;
        } catch (IOException | SecurityException e) {
            status = STATUS_FAILED;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The status is stored before watch runs, so pollers see every outcome, including each
        // repeated pending result.
        new DefaultSettingsStore(context).putInt(RegistryKeys.PREF_LEGACY_DATA_RESTORE_STATUS, status);
        watch(status == STATUS_PENDING);
        return status;
    }

    /**
     * While pending, one observer waits for the exporter to announce its archive.
     */
    private void watch(boolean pending) {
        // Locks on the class because pendingObserver is static and restore may run on the caller's
        // thread and on a binder thread at the same time.
        synchronized (BackupRestorer.class) {
            if (pending && pendingObserver == null) {
                // A null handler delivers the change on a binder thread, off the main thread.
                pendingObserver = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // Re-runs the whole restore; a restored or failed result then unregisters
                        // this observer through watch.
                        restore();
                    }
                };
                try {
                    context.getContentResolver().registerContentObserver(archiveUri, false, pendingObserver);
                } catch (SecurityException e) {
                    // Without permission to observe, no observer is kept, and the status stays
                    // pending until restore is called again.
                    pendingObserver = null;
                }
            } else if (!pending && pendingObserver != null) {
                context.getContentResolver().unregisterContentObserver(pendingObserver);
                pendingObserver = null;
            }
        }
    }
}
