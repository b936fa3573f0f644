/*
 * Keeps the in-memory index of cached media files, keyed by content hash id, and writes it to a
 * PropertyBag for storage. All access goes through methods synchronized on the index itself, and
 * MediaCacheManager locks the same monitor so a check-then-remove sequence runs as one step.
 * findOverflowKeys chooses the oldest entries beyond the size limit and leaves deleting the files
 * to the caller.
 */
package com.welrira.services.mediacache;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.HashedMediaFile;
import com.welrira.net.protocol.objects.ContentHash;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class MediaCacheIndex implements PropertyBagProvider {

    // max total size of files in the cache
    private static final int MEDIA_CACHE_LIMIT = 24* 1024* 1024;

    /**
     * LinkedHashMap keeps insertion order, so snapshot and toBag list entries in the order they
     * were first added. Adding an id that is already present replaces its entry but keeps its
     * position.
     */
    private final Map<Long, CacheEntry> entries;

    public MediaCacheIndex() {
        this.entries = new LinkedHashMap<Long, CacheEntry>();
    }

    /**
     * Rebuilds the index from a bag that toBag produced. A missing entries array leaves the index
     * empty.
     */
    MediaCacheIndex(PropertyBag data) {
        this();
        final PropertyBag[] bags = data.getBags("entries");
        if (bags != null) {
            for (final BagHolder holder : bags) {
                CacheEntry entry;
                if (holder != null) entry = new CacheEntry(holder.getBag());
                else entry = null;
                this.entries.put(entry.hash.id, entry);
            }
        }
    }

    /**
     * Stamps the entry with the current time, which findOverflowKeys uses to decide which files
     * are newest.
     */
    public synchronized Long add(final HashedMediaFile icon) {
        final Long id = icon.hash.id;
        this.entries.put(id, new CacheEntry(icon, System.currentTimeMillis()));
        return id;
    }

    public synchronized String removeEntry(Long id) {
        final CacheEntry item = this.entries.remove(id);
        return item != null ? item.fileName : null;
    }

    public synchronized ContentHash getHash(Long id) {
        final CacheEntry item = this.entries.get(id);
        return item != null ? item.hash : null;
    }

    public synchronized String getFileName(Long id) {
        final CacheEntry item = this.entries.get(id);
        return item != null ? item.fileName : null;
    }

    @Override
    public synchronized PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        final Collection<CacheEntry> cacheEntries = this.entries.values();
        bag.putBags("entries", cacheEntries.toArray(new CacheEntry[cacheEntries.size()]));
        return bag;
    }

    /**
     * Callers that remove entries while looping iterate over this copy, so the live map is never
     * changed under the loop.
     */
    final synchronized Map<Long, CacheEntry> snapshot() {
        return new LinkedHashMap<Long, CacheEntry>(this.entries);
    }

    /**
     * Sorts entries newest first and keeps a running total of their sizes. Every entry from the
     * one that pushes the total past MEDIA_CACHE_LIMIT onward is returned. With files of 20, 3 and
     * 2 MiB, the totals run 20, 23 and 25 MiB, so only the oldest 2 MiB file is listed. Sizes are
     * array lengths and never negative, so once the total passes the limit, every older entry is
     * listed too.
     */
    final synchronized List<Long> findOverflowKeys() {
        final SortedSet<Map.Entry<Long, CacheEntry>> sortedEntries = new TreeSet<Map.Entry<Long, CacheEntry>>(new Comparator<Map.Entry<Long, CacheEntry>>() {
            @Override
            public int compare(Map.Entry<Long, CacheEntry> entry1, Map.Entry<Long, CacheEntry> entry2) {
                return Long.signum(entry2.getValue().lastModified - entry1.getValue().lastModified);
            }
        });
        sortedEntries.addAll(this.entries.entrySet());

        final List<Long> result = new ArrayList<Long>();
        long currentSize = 0;
        for (final Map.Entry<Long, CacheEntry> entry : sortedEntries) {
            currentSize += entry.getValue().fileSize;
            if (currentSize > MEDIA_CACHE_LIMIT) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
