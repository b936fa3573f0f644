/*
 * Front end over a FavoritesStore: each change is delegated to the store and then announced
 * through notifyChanged. Reads return copied, filtered or sorted lists, and the store is handed to
 * RouteStore as its current state. The two waypoint lookups differ: findByPlace matches only
 * labelled favorites exactly, while findPlace also accepts an overlapping waypoint and falls back
 * to a new, unsaved favorite.
 */
package com.welrira.model;

import com.pellevio.util.Matcher;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.FavoriteLocationList;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.core.RouteStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FavoritesService
        extends RouteStore
        implements PlaceResolver {

    public final FavoritesStore store;
    public final PlaceComparator comparator = new PlaceComparator();

    @Override
    protected final PropertyBag.PropertyBagProvider currentState() {
        return store;
    }

    public FavoritesService(RouteStore.StoreListener listener, PropertyBag pb) {
        super(listener);
        this.store = new FavoritesStore(pb);
    }

    /**
     * Drops unlabelled locations and orders the rest by name under the collator, then by waypoint
     * description.
     */
    public static List<FavoriteLocation> sorted(Iterable<FavoriteLocation> unsorted) {

        List<FavoriteLocation> favorites = new ArrayList<>();

        for (FavoriteLocation l : unsorted) {

            if (l.label != null) {
                favorites.add(l);
            }
        }

        Collections.sort(favorites, new PlaceComparator());

        return favorites;
    }

    public final FavoriteLocation findByPlace(Waypoint point) {

        // Searches only labelled favorites, by exact waypoint equality. The sort order decides
        // which of several equal waypoints is returned.
        for (FavoriteLocation location : sorted(this.store.getLocations())) {

            if (location.location.equals(point)) {
                return location;
            }
        }

        return null;
    }

    public final List<FavoriteLocation> getAll() {
        return sorted(store.getLocations());
    }

    /**
     * Flagged means messageInfo is set, and the list keeps the store's order.
     */
    public final List<FavoriteLocation> getFlagged() {

        List<FavoriteLocation> flagged = new ArrayList<>();

        for (FavoriteLocation location : store.getLocations()) {

            if (location.messageInfo != null) {
                flagged.add(location);
            }
        }

        return flagged;
    }

    public final FavoriteLocation add(FavoriteLocation location, String s) {

        FavoriteLocation theLocation = store.add(location, s);
        notifyChanged();

        return theLocation;
    }

    public final void add(FavoriteLocation location) {

        store.add(location);
        notifyChanged();

    }

    public final void removeNamed() {

        store.removeNamed();
        notifyChanged();
    }

    public final void removeFlagged() {

        store.removeFlagged();
        notifyChanged();
    }

    public final void removeEmpty() {

        store.removeEmpty();
        notifyChanged();
    }

    /**
     * store.add returns an existing favorite at the same or an overlapping waypoint instead of
     * adding a second copy, and always records an ADD for it and moves or inserts it at the front.
     */
    public final FavoriteLocation getOrCreate(Waypoint location) {

        FavoriteLocation unnamedLocation = new FavoriteLocation(location);

        FavoriteLocation theLocation = store.add(unnamedLocation);

        notifyChanged();

        return theLocation;
    }

    @Override
    public final FavoriteLocation findPlace(Waypoint location) {

        // Two passes, so an exact match anywhere wins over an earlier overlapping one.
        List<FavoriteLocation> favorites = store.getLocations();

        for (FavoriteLocation favorite : favorites) {

            if (favorite.location.equals(location)) {
                return favorite;
            }
        }

        for (FavoriteLocation favorite : favorites) {

            if (favorite.location.intersect(location) != null) {
                return favorite;
            }
        }

        // The returned favorite is not stored.
        return new FavoriteLocation(location);
    }

    /**
     * reset sets the empty hash and merges the given list into the current one.
     */
    public final void setAll(FavoriteLocationList favorites) {

        store.reset(favorites);
        notifyChanged();
    }

    /**
     * replaceAll rebuilds the list from the given one and replays local operations recorded after
     * the last copyForSync.
     */
    public final void setAll(FavoriteLocationList favorites, ContentHash hash) {

        store.replaceAll(favorites, hash);
        notifyChanged();
    }

    public final List<FavoriteLocation> search(Matcher matcher) {
        return comparator.matchAll(store.getLocations(), matcher);
    }

    /**
     * Holding the store's lock keeps the hash change and the log clearing together relative to the
     * store's synchronized methods. Once cleared, earlier operations are no longer replayed by
     * replaceAll.
     */
    public final void setHash(ContentHash hash) {

        FavoritesStore store = this.store;
        synchronized (store) {
            store.hash = hash;
            store.operations.clear();
        }

        notifyChanged();
    }
}
