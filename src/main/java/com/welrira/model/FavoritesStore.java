/*
 * Keeps the user's favorite locations in memory with a content hash and a log of ADD and REMOVE
 * operations used when syncing with a server. An add goes through findMatch, which merges a
 * location into a stored one at the same or an overlapping waypoint. putAt then places it, usually
 * at the front, and trims the list to the favorites limit. The first change bumps the hash
 * revision once. copyForSync notes which operations went out, and replaceAll replays the rest on
 * top of the list the server returns. Most public methods synchronize on the store, which
 * FavoritesService also locks when it sets the hash.
 */
package com.welrira.model;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.FavoriteLocationOperation;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.utils.Formatter;
import com.welrira.utils.ListLimiter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class FavoritesStore implements PropertyBag.PropertyBagProvider {

    /**
     * Entries added through add are newest first, while entries loaded from storage or the server
     * keep their given order.
     */
    private final List<FavoriteLocation> locations;
    /**
     * Log of changes since construction, or since FavoritesService.setHash last cleared it.
     * Evictions by the size limit are logged here as REMOVE too.
     */
    public final List<FavoriteLocationOperation> operations;
    /**
     * Set by markChanged. While it is true, further changes do not bump the revision again.
     */
    public volatile boolean dirty;
    /**
     * Package-private so FavoritesService.setHash can replace it under the store lock.
     */
    ContentHash hash;
    /**
     * The operations recorded when the list last went to the server in a sync.
     */
    private List<FavoriteLocationOperation> syncedOperations = new ArrayList<>();

    public FavoritesStore(PropertyBag pb) {
        this.locations = new ArrayList<>();
        this.operations = new ArrayList<>();

        // A missing hash bag gives the empty hash with revision -1, which the first change turns
        // into revision 0.
        PropertyBag hash = pb.getBag("favorites.hash");
        this.hash = hash != null ? new ContentHash(hash) : emptyHash();

        FavoriteLocation[] locations = FavoriteLocation.fromStorageArray(pb.getBags("locations.list"));

        if (locations != null) {
            // Entries are appended in stored order, and one at the same or an overlapping waypoint
            // as an earlier entry is merged into it.
            addAll(Arrays.asList(locations));
        }

    }

    private static ContentHash emptyHash() {
        return new ContentHash(null, -1, new byte[0]);
    }

    @Override
    public final synchronized PropertyBag toBag() {

        PropertyBag pb = new PropertyBag();

        pb.putBags("locations.list", this.locations.toArray(new FavoriteLocation[locations.size()]));
        pb.putBag("favorites.hash", hash);

        return pb;
    }

    public final synchronized List<FavoriteLocation> getLocations() {
        return new ArrayList<>(locations);
    }

    public final synchronized ContentHash getHash() {
        return hash;
    }

    private synchronized void setHash(ContentHash hash) {
        this.hash = hash;
    }

    private synchronized void markChanged() {

        if (!dirty) {

            // On the first change after a clean state the hash keeps its id, gains one revision
            // and gets empty bytes. For example, revision 4 becomes 5, and a null revision becomes
            // 1.
            Long id = hash.id;
            Integer revision = hash.revision;
            if (revision == null) revision = 0;

            this.hash = new ContentHash(id, Integer.valueOf(revision + 1), new byte[] {});
            this.dirty = true;
        }
    }

    /**
     * Removes all named locations.
     *
     * @return whether anything was removed or not.
     */
    public final synchronized boolean removeNamed() {

        boolean anyRemoved = false;

        // Each removed location gets its own REMOVE operation, and the revision moves only when
        // something was removed.
        for (Iterator<FavoriteLocation> i = locations.iterator(); i.hasNext(); ) {
            FavoriteLocation l = i.next();

            if (isNamed(l)) {

                i.remove();
                addOperation(new FavoriteLocationOperation(l,
                        FavoriteLocationOperation.FavoriteLocationOperationType.REMOVE));

                anyRemoved = true;
            }
        }

        if (anyRemoved) {
            markChanged();
        }

        return anyRemoved;
    }

    /**
     * Removes all flagged locations.
     *
     * @return whether anything was removed or not.
     */
    public final synchronized boolean removeFlagged() {

        boolean anyRemoved = false;

        for (Iterator<FavoriteLocation> i = locations.iterator(); i.hasNext(); ) {

            FavoriteLocation l = i.next();

            if (l.messageInfo != null) {

                i.remove();
                addOperation(new FavoriteLocationOperation(l,
                        FavoriteLocationOperation.FavoriteLocationOperationType.REMOVE));

                anyRemoved = true;
            }
        }

        if (anyRemoved) {
            markChanged();
        }

        return anyRemoved;
    }

    /**
     * Removes all locations not named and not flagged.
     *
     * @return whether anything was removed or not.
     */
    public final synchronized boolean removeEmpty() {

        boolean anyRemoved = false;

        for (Iterator<FavoriteLocation> i = locations.iterator(); i.hasNext(); ) {
            FavoriteLocation l = i.next();

            // Blank labels count as named here, since isNamed checks only for null.
            if (!isNamed(l) && l.messageInfo == null) {

                i.remove();
                addOperation(new FavoriteLocationOperation(l,
                        FavoriteLocationOperation.FavoriteLocationOperationType.REMOVE));

                anyRemoved = true;
            }
        }

        if (anyRemoved) {
            markChanged();
        }

        return anyRemoved;

    }

    /**
     * Adds the given location under the given label. A label that does not
     * start with an emoji gets the emoji of the first matching entry prepended.
     *
     * @param location to set label in.
     * @param label    to set
     * @return the stored location.
     */
    public final synchronized FavoriteLocation add(FavoriteLocation location, String label) {

        // A null label skips the emoji step and also drops the stored messageInfo below.
        if (label != null) {

            EmojiDictionary dictionary = EmojiDictionary.INSTANCE;

            if (dictionary.emojis.isEmpty()) {
                dictionary.getClass().getSimpleName();
            }

            boolean hasEmoji = false;

            // A label that already starts with any known emoji is left as is, so a second add does
            // not stack prefixes.
            for (EmojiDictionary.EmojiEntry e : dictionary.emojis.values()) {

                if (label.startsWith(e.emoji)) {
                    hasEmoji = true;
                    break;
                }
            }

            if (!hasEmoji) {

                // The map iterates in HashMap order, so when several entries match, the order of
                // the asset does not decide which emoji is chosen.
                for (EmojiDictionary.EmojiEntry e : dictionary.emojis.values()) {

                    boolean matches = false;

                    // A tokenize entry applies only to single-word labels. For example, "home" can
                    // match an entry whose word is Home, but that entry skips "my home" if it
                    // tokenizes, while a non-tokenize entry checks each word of "my home".
                    if (label != null && (!e.tokenize || label.split("\\s+").length <= 1)) {

                        for (String word : label.split("\\s+")) {

                            if (word.equalsIgnoreCase(e.word)) {
                                matches = true;
                                break;
                            }

                            for (String synonym : e.synonyms) {

                                if (word.equalsIgnoreCase(synonym)) {
                                    matches = true;
                                    break;
                                }
                            }

                            if (matches) {
                                break;
                            }
                        }
                    }

                    if (matches) {

                        label = String.format("%s %s", e.emoji, label);
                        break;
                    }
                }
            }

            // Trimming comes after prefixing, so only the outer whitespace of the final label is
            // removed.
            label = label.trim();
        }

        final int[] index = new int[1];
        // findMatch still records an ADD when the given location carries a different label. The
        // index tells putAt which entry to replace.
        final FavoriteLocation location1 = findMatch(location, false, index);

        // Keeps the waypoint of the stored match and stamps the current time. messageInfo survives
        // only when a label is given.
        final FavoriteLocation theLocation = new FavoriteLocation(
                label,
                new Date(),
                location1.location,
                label != null ? location1.messageInfo : null);
        addOperation(new FavoriteLocationOperation(theLocation,
                FavoriteLocationOperation.FavoriteLocationOperationType.ADD));

        markChanged();
        return putAt(theLocation, index[0], true);
    }

    public final synchronized FavoriteLocation add(FavoriteLocation location) {
        return addInternal(location, true, true);
    }

    /**
     * markAsRecent makes findMatch record an ADD for the match. modifyOperations moves or inserts
     * the entry at the front instead of keeping its place or appending it.
     */
    private synchronized FavoriteLocation addInternal(FavoriteLocation l, boolean markAsRecent, boolean modifyOperations) {

        final int[] indexPointer = new int[1];

        return putAt(
                findMatch(l, markAsRecent, indexPointer),
                indexPointer[0],
                modifyOperations);
    }

    private synchronized FavoriteLocation putAt(FavoriteLocation l, int index, boolean modifyOperations) {

        if (index != -1) {

            this.locations.set(index, l);

            if (modifyOperations) {
                this.locations.add(0, this.locations.remove(index));
            }

        } else {

            // Only a new location can push the list over the limit, so trimming happens only in
            // this branch.
            this.locations.add(modifyOperations ? 0 : this.locations.size(), l);

            final FavoriteLocationList oldLocations = copyLocations();
            // Locations the limiter drops are removed and logged as REMOVE even when
            // modifyOperations is false, as during loading.
            if (ListLimiter.exceedsFavoritesLimit(oldLocations)) {

                final FavoriteLocationList newLocations = ListLimiter.limitFavorites(oldLocations);

                for (Iterator iterator = oldLocations.iterator(); iterator.hasNext(); ) {
                    FavoriteLocation removed = (FavoriteLocation) iterator.next();
                    if (!newLocations.contains(removed)) {
                        this.locations.remove(removed);
                        addOperation(new FavoriteLocationOperation(removed,
                                FavoriteLocationOperation.FavoriteLocationOperationType.REMOVE));
                    }
                }
            }
        }

        return l;
    }

    /**
     * Finds the stored location matching the given one, or returns the given one.
     *
     * @param l location to find
     * @return matching location
     */
    public final synchronized FavoriteLocation merge(FavoriteLocation l) {
        return findMatch(l, false, new int[1]);
    }

    /**
     * Finds first matching location by equality or intersection.
     *
     * @param l          location to find
     * @param markAsHead whether an add operation should be recorded for
     *                   the found location or not
     * @param index      place to store index of found location, if any
     * @return found location, if any, or the given location
     */
    private synchronized FavoriteLocation findMatch(FavoriteLocation l, boolean markAsHead, int[] index) {

        FavoriteLocation match = null;
        final Waypoint waypoint = l.location;

        index [0] = -1;

        // Exact equality is tried across the whole list before any intersection, so an exact match
        // later in the list wins over an earlier overlap.
        for (int i = 0; i < locations.size() && match == null; ++i) {
            FavoriteLocation cl = locations.get(i);
            if (cl.location.equals(waypoint)) {
                index [0] = i;
                match = cl;
            }
        }

        for (int i = 0; i < locations.size() && match == null; ++i) {

            FavoriteLocation cl = locations.get(i);
            final Waypoint iw = waypoint.intersect(cl.location);

            if (iw != null) {
                index [0] = i;
                // When intersect returns the given waypoint itself, the stored label, time and
                // messageInfo are kept on the given waypoint. Otherwise the stored entry is
                // returned unchanged.
                match = iw == waypoint
                        ? new FavoriteLocation(cl.label, cl.getLastModified(), waypoint, cl.messageInfo)
                        : cl;
            }
        }

        if (match == null) {
            match = l;
        }

        // The given label replaces the stored one when it differs and either is not blank or the
        // stored one is blank. So a blank label never overwrites a non-blank one, and a null label
        // never replaces anything.
        if (l.label != null && !l.label.equals(match.label)
                && (Formatter.isNotBlank(l.label) || Formatter.isBlank(match.label))) {
            match = new FavoriteLocation(l.label, match.getLastModified(), match.location, match.messageInfo);
            markAsHead = true;
        }

        if (markAsHead) {
            addOperation(new FavoriteLocationOperation(match,
                    FavoriteLocationOperation.FavoriteLocationOperationType.ADD));
            markChanged();
        }

        return match;
    }

    /**
     * Unsynchronized, but called only from synchronized methods of this store, which hold its
     * lock.
     */
    private void addOperation(FavoriteLocationOperation op) {
        this.operations.add(op);
    }

    private static boolean isNamed(FavoriteLocation l) {
        return l.label != null;
    }

    private synchronized void addAll(Collection<FavoriteLocation> locations) {
        for (FavoriteLocation l : locations) {
            addInternal(l, false, false);
        }
    }

    private synchronized void addAll(FavoriteLocationList locationList) {
        for (Iterator iterator = locationList.iterator(); iterator.hasNext(); ) {
            FavoriteLocation l = (FavoriteLocation) iterator.next();
            addInternal(l, false, false);
        }
    }

    /**
     * A null hash keeps the current one; the list is then rebuilt without recording operations,
     * and the operations recorded since the list went to the server (see copyForSync) are made
     * again on it, as the server will make them: a change made while the server's list was on its
     * way is kept.
     */
    public final synchronized void replaceAll(FavoriteLocationList newLocations, ContentHash hash) {

        if (hash != null) {
            setHash(hash);
        }

        this.locations.clear();
        addAll(newLocations);
        // Operations noted by copyForSync are skipped. The rest are replayed in the order
        // recorded, so the last one for a waypoint decides.
        for (FavoriteLocationOperation operation : operations) {
            if (syncedOperations.contains(operation)) {
                continue;
            }
            // Every location at the operation's exact waypoint is removed first. An ADD then puts
            // the operation's location at the front, while a REMOVE leaves it deleted.
            for (Iterator<FavoriteLocation> i = locations.iterator(); i.hasNext(); ) {
                if (i.next().location.equals(operation.location.location)) {
                    i.remove();
                }
            }
            if (operation.type == FavoriteLocationOperation.FavoriteLocationOperationType.ADD) {
                locations.add(0, operation.location);
            }
        }
    }

    public final synchronized boolean isEmpty() {
        return locations.isEmpty();
    }

    /**
     * Resets the hash to revision -1 and merges the given favorites into the current list without
     * clearing it.
     */
    public final synchronized void reset(FavoriteLocationList favorites) {

        this.hash = emptyHash();

        addAll(favorites);
    }

    /**
     * The list as it goes to the server in a sync, noting the operations recorded so far (the list
     * holds them).
     */
    public final synchronized FavoriteLocationList copyForSync() {
        // Copies the log so that operations recorded later can be told apart from those sent with
        // this list.
        syncedOperations = new ArrayList<>(operations);
        return copyLocations();
    }

    public final FavoriteLocationList copyLocations() {
        List<FavoriteLocation> newLocationList = new ArrayList<>();
        newLocationList.addAll(locations);
        return new FavoriteLocationList(newLocationList.toArray(new FavoriteLocation[newLocationList.size()]));
    }
}
