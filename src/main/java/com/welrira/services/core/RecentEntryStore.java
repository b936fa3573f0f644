/*
 * Keeps stored declarations in two views that must stay in step: a list ordered most recently used
 * first, and a map from UUID to the same objects for lookup. All public methods but compare are
 * synchronized on the store. addEntry, removeEntry, touchEntry, renameEntry, clearAll and
 * updateEntry with touch set all raise the ContentHash revision. Loading from a bag, replaceAll
 * and setHash leave the revision unchanged.
 */
package com.welrira.services.core;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.net.protocol.objects.StoredDeclaration;
import com.welrira.net.protocol.objects.StoredDeclarationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RecentEntryStore implements PropertyBagProvider, Comparator {
    private final List<StoredDeclaration> entries = new ArrayList<StoredDeclaration>();
    private final Map<UUID, StoredDeclaration> entriesById  = new HashMap<UUID, StoredDeclaration>();
    private ContentHash hash;

    @Override
    public int compare(Object a, Object b) {
        // Sorts newer lastUsed first. With a.lastUsed 1000 and b.lastUsed 3000, the signum of 2000
        // is 1, so a goes after b.
        return Long.signum(((StoredDeclaration) b).lastUsed - ((StoredDeclaration) a).lastUsed);
    }

    RecentEntryStore(PropertyBag bag) {
        // Entries are inserted unsorted and sorted once at the end, so loading never bumps the
        // revision.
        PropertyBag[] bags = bag.getBags("array");

        if (bags != null) {
            for (int i = 0; i < bags.length; ++i) {
                this.insertEntry(StoredDeclaration.fromStorage(bags[i]), false);
            }

            this.sortEntries();
        }

        PropertyBag hashBag = bag.getBag("hash");

        // With no stored hash, the revision starts at 1 if any entry was loaded and at -1
        // otherwise, with a null id and empty bytes.
        this.hash = (hashBag != null) ?
                new ContentHash(hashBag) :
                new ContentHash(null, this.entries.isEmpty() ? -1 : 1, new byte[0]);
    }

    private boolean insertEntry(StoredDeclaration entry, boolean sort) {
        final UUID uuid = entry.uuid;
        // An entry with a null UUID or a UUID already present is dropped and reported as false, so
        // the map and list never hold duplicates.
        if (uuid != null && !entriesById.containsKey(uuid)) {
            entriesById.put(uuid, entry);
            entries.add(entry);
            // Only addEntry passes sort; the bulk loads sort once themselves and keep the
            // revision.
            if (sort) {
                sortEntries();
                bumpHash();
            }
            return true;
        }

        return false;
    }

    private void sortEntries() {
        Collections.sort(this.entries, this);
    }

    @Override
    public synchronized PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putBags("array", this.getEntries());
        bag.putObject("hash", this.hash);
        return bag;
    }

    public synchronized boolean clearAll() {
        return clearEntries(true);
    }

    private synchronized boolean clearEntries(boolean bumpHash) {
        // The flag is true when the store held at least one entry before clearing. clearAll still
        // bumps the revision when the store was already empty.
        final boolean empty = !this.entriesById.isEmpty();

        this.entries.clear();
        this.entriesById.clear();

        if (bumpHash) {
            this.bumpHash();
        }

        return empty;
    }

    public synchronized boolean removeEntry(UUID uuid) {
        final StoredDeclaration entry = this.entriesById.remove(uuid);

        if (entry != null) {
            // The map lookup comes first, so an unknown UUID returns false without touching the
            // list or the hash.
            this.entries.remove(entry);
            this.bumpHash();

            return true;
        }

        return false;
    }

    public synchronized boolean addEntry(StoredDeclaration entry) {
        return insertEntry(entry, true);
    }

    public synchronized StoredDeclaration[] getEntries() {
        return this.entries.toArray(new StoredDeclaration[this.entries.size()]);
    }

    public synchronized boolean updateEntry(UUID uuid,
            RouteRequest request, boolean touch) {
        if (request == null) {
            throw new NullPointerException();
        }

        final StoredDeclaration entry = this.entriesById.get(uuid);

        if (entry != null) {
            // The declaration is replaced even when touch is false, but then neither the order nor
            // the revision changes.
            entry.declaration = request;

            if (touch) {
                entry.lastUsed = System.currentTimeMillis();

                this.sortEntries();
                this.bumpHash();
            }

            return true;
        }

        return false;
    }

    public synchronized boolean touchEntry(UUID uuid) {
        final StoredDeclaration entry = this.entriesById.get(uuid);

        if (entry != null) {
            entry.lastUsed = System.currentTimeMillis();

            this.sortEntries();
            this.bumpHash();

            return true;
        }

        return false;
    }

    public synchronized boolean renameEntry(UUID uuid, String name) {
        final StoredDeclaration entry = this.entriesById.get(uuid);

        if (entry != null) {
            // Renaming bumps the revision but needs no re-sort, since order depends only on
            // lastUsed.
            entry.name = name;
            this.bumpHash();

            return true;
        }

        return false;
    }

    public synchronized ContentHash getHash() {
        return hash;
    }

    public synchronized void setHash(ContentHash hash) {
        // Replaces the hash as given, with no revision bump.
        this.hash = hash;
    }

    public synchronized void replaceAll(StoredDeclarationList routes) {
        // Clears without a bump and never bumps afterwards. Entries in routes with a null or
        // repeated UUID are skipped by insertEntry.
        this.clearEntries(false);

        for (int i = 0; i < routes.size(); ++i) {
            this.insertEntry(routes.items[i], false);
        }

        this.sortEntries();
    }

    private synchronized void bumpHash() {
        final Integer oldRevision = this.hash.revision;
        final Long oldId = this.hash.id;

        // Keeps the id, adds one to the revision and resets the bytes. Revision 4 becomes 5, a
        // null revision becomes 1, and the -1 set for an empty load becomes 0.
        this.hash = new ContentHash(oldId, (oldRevision != null ? oldRevision : 0) + 1, new byte[0]);
    }
}
