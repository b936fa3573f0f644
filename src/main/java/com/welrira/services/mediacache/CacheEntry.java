/*
 * Holds what the media cache records for each file: its name, its byte length, the time it was
 * stored and its content hash. An entry is built either from a received HashedMediaFile or from a
 * PropertyBag, and toBag writes it back under the same keys.
 */
package com.welrira.services.mediacache;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.MediaFile;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.HashedMediaFile;

public final class CacheEntry implements PropertyBagProvider {

    final ContentHash hash;
    final String fileName;
    final int fileSize;
    final long lastModified;

    public CacheEntry(final HashedMediaFile icon, final long lastModified) {
        if (icon == null) throw new NullPointerException();
        final MediaFile media = (MediaFile) icon.obj;
        this.fileName = media.name;
        this.fileSize = media.data.length;
        this.lastModified = lastModified;
        this.hash = icon.hash;
    }

    /**
     * Reads the keys that toBag writes. Renaming a key in only one of the two places loses that
     * field when the index is reloaded.
     */
    CacheEntry(final PropertyBag bag) {
        this.fileName = bag.getString("file.name");
        this.fileSize = bag.getInt("file.size");
        this.lastModified = bag.getLong("last.modified");
        this.hash = ContentHash.fromStorage(bag.getBag("hash"));
    }

    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("file.name", this.fileName);
        bag.putInt("file.size", this.fileSize);
        bag.putLong("last.modified", this.lastModified);
        bag.putObject("hash", this.hash);
        return bag;
    }
}
