/*
 * Caches media files on disk in the app cache's "media_cache" directory and tracks them in an
 * index keyed by long ids, which currentState exposes as the persisted state. A store call writes
 * the bytes, adds an index entry, notifies store listeners and sends a local broadcast with the id
 * and file path. A delete call removes the entry and file and broadcasts a null path.
 * removeStaleFiles reconciles the index with disk, and overflow trimming runs under the index's
 * lock.
 */
package com.welrira.services.mediacache;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.MediaFile;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.HashedMediaFile;
import com.welrira.services.core.RouteStore;
import com.welrira.io.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public final class MediaCacheManager extends RouteStore {

    public final File cacheDir;
    public final MediaCacheIndex index;

    private final Context context;
    private int writesUntilTrim;

    public MediaCacheManager(StoreListener listener, PropertyBag storage, Context context) {
        super(listener);

        this.cacheDir = new File(context.getCacheDir(), "media_cache");
        // The index is rebuilt from the saved bag when storage is given, otherwise it starts
        // empty.
        this.index = storage != null ? new MediaCacheIndex(storage.getBag()) : new MediaCacheIndex();
        this.context = context;
        this.writesUntilTrim = 10;
    }

    public final void removeStaleFiles() {
        boolean changed;
        synchronized (this.index) {
            changed = false;
            for (final Map.Entry<Long, CacheEntry> entry : this.index.snapshot().entrySet()) {
                final CacheEntry item = entry.getValue();
                final File file = new File(cacheDir, item.fileName);
                final boolean exists = file.exists();
                // An entry is dropped when its file is missing or its length differs from the
                // recorded size, and a mismatched file is deleted too.
                if (!exists || file.length() != item.fileSize) {
                    if (exists) {
                        file.delete();
                    }
                    index.removeEntry(entry.getKey());
                    changed = true;
                }
            }
            // Listeners are notified once, after the lock is released, if either pass removed
            // anything.
            changed |= removeOverflowFiles();
        }
        if (changed) {
            notifyChanged();
        }
    }

    private boolean removeOverflowFiles() {
        boolean result = false;
        synchronized (this.index) {
            for (final Long id : this.index.findOverflowKeys()) {
                // removeEntry returns the entry's file name, which locates the file to delete.
                final String name = this.index.removeEntry(id);
                new File(this.cacheDir, name).delete();
                result = true;
            }
        }

        return result;
    }

    @Override
    protected final PropertyBagProvider currentState() {
        return this.index;
    }

    public final void store(HashedMediaFile icon) {
        final File file = new File(cacheDir, ((MediaFile) icon.obj).name);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            // The counter starts at 10, so calls one to ten bring it to 0 and the eleventh makes
            // it -1, which trims and resets, so trimming runs on every eleventh store.
            if (--this.writesUntilTrim < 0) {
                this.writesUntilTrim = 10;
                // check the size after every N files
                removeOverflowFiles();
            }
            out = new FileOutputStream(file);
            out.write(((MediaFile) icon.obj).data, 0, ((MediaFile) icon.obj).data.length);
            out.flush();
            out.close();
            // The entry is added only after the file is fully written, and an IOException deletes
            // the partial file and leaves the index unchanged.
            long id = this.index.add(icon);
            this.notifyChanged();
            broadcastUpdate(id, file.getPath());
        } catch (IOException e) {
            StreamUtils.closeQuietly(out);
            file.delete();
        }
    }

    public final void delete(ContentHash hash) {
        final Long id = hash.id;
        final String name = this.index.removeEntry(id);
        // A null name means the id was not indexed, so nothing is deleted or announced.
        if (name != null) {
            new File(this.cacheDir, name).delete();
            this.notifyChanged();
            broadcastUpdate(id, null);
        }
    }

    private void broadcastUpdate(long id, String path) {
        // A null path tells receivers the entry was removed.
        final Intent intent = MediaCacheReceiver.createUpdateIntent(id, path);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
