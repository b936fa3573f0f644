/*
 * Holds a list of past trips, each an origin, a destination waypoint and a date, and converts it
 * to and from the RouteDestinations form, in which repeated destinations are stored once and
 * referred to by index. The constructor loads the entries and the ContentHash from a PropertyBag,
 * and toBag writes both back under the same keys. add and the clearing getLocation replace the
 * hash with one whose revision is one higher, removeRoute does so only when it drops something,
 * and load leaves the hash untouched. Every method of the store is synchronized, and the list is
 * copy-on-write, so iteration sees a snapshot.
 */
package com.welrira.model.stats;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.objects.DestinationEntry;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.RouteDestinations;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the route history entries plus a ContentHash whose revision rises on each local change.
 */
public final class HistoryStore implements PropertyBag.PropertyBagProvider, Iterable<HistoryEntry> {

	/**
	 * Copy-on-write, so an iterator from iterator() walks the list as it was when the iterator was
	 * created, even if entries are added or removed meanwhile.
	 */
	private final List<Entry> entries = new CopyOnWriteArrayList<Entry>();
	/**
	 * Version marker for the entries; changes assign a new ContentHash rather than editing this
	 * one.
	 */
	private ContentHash hash;

	public HistoryStore(PropertyBag bag) {
		// Falls back to reading entries from the bag itself when it has no history.entries
		// sub-bag.
		final PropertyBag historyBag = bag.getBag("history.entries");
		load(new RouteDestinations(historyBag != null ? historyBag : bag));
		
		final PropertyBag hashBag = bag.getBag("history.hash");
		// Without a stored hash, the new one has no id and revision -1 for an empty history or 1
		// otherwise; a later add raises -1 to 0, or 1 to 2.
		this.hash = hashBag != null
			? new ContentHash(hashBag)
			: new ContentHash(null, entries.isEmpty() ? -1 : 1, new byte[0]);
	}

	/**
	 * Empties the history and bumps the hash revision; RouteHistoryManager.clearHistory calls it.
	 */
	final synchronized void getLocation() {
		resetEntries(true);
	}

	private synchronized void resetEntries(boolean newHash) {
		this.entries.clear();
		
		if (newHash) {
			updateHash();
		}
	}

	/**
	 * Replaces the entries with those in decls, each DestinationEntry resolving its destIndex into
	 * decls.destinations; the hash is left as is, so a caller that sets a hash first keeps it.
	 */
	final synchronized void load(RouteDestinations decls) {
		resetEntries(false);
		for (int i=0; i < decls.entries.length; i++) {
			DestinationEntry entry = decls.entries[i];
			this.entries.add(new Entry(entry.start, decls.destinations[entry.destIndex], entry.getTimestamp()));
		}
	}

	@Override
	public final synchronized PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("history.hash", this.hash);
		// Entries are stored in their compacted RouteDestinations form.
		bag.putObject("history.entries",getRoute().toBag());
		return bag;
	}

	/**
	 * Destinations are deduplicated by Waypoint equality in first-seen order, and each entry
	 * records the index of its destination. Example: routes A, B, A give destinations [A, B] and
	 * indices 0, 1, 0.
	 */
	public final synchronized RouteDestinations getRoute() {
		List<Waypoint> destinations = new ArrayList<Waypoint>();
		List<DestinationEntry> entries = new ArrayList<DestinationEntry>();
		Map<Waypoint, Integer> routeIndices = new LinkedHashMap<Waypoint, Integer>();
		for (HistoryEntry entry : this.entries) {
			Waypoint route = entry.getRoute();
			Integer index = routeIndices.get(route);
			if (index == null) {
				index = routeIndices.size();
				routeIndices.put(route, index);
				destinations.add(route);
			}
			entries.add(new DestinationEntry(entry.getLocation(), index, entry.getDate()));
		}

		return new RouteDestinations(destinations.toArray(new Waypoint[destinations.size()]), entries.toArray(new DestinationEntry[entries.size()]));
	}

	/**
	 * Read-only wrapper over a snapshot of the list; remove throws UnsupportedOperationException.
	 */
	@Override
	public final synchronized Iterator<HistoryEntry> iterator() {
		return new Iterator<HistoryEntry>() {

			private final Iterator<Entry> i = entries.iterator();

			@Override
			public final HistoryEntry next() {
				return i.next();
			}
	
			@Override
			public final boolean hasNext() {
				return i.hasNext();
			}
	
			@Override
			public final void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}

	/**
	 * Reuses a stored destination equivalent to target, so getRoute folds both into one index,
	 * then bumps the revision.
	 */
	final synchronized void add(FixedPointLocation origin, Waypoint target, Date time) {
		final Waypoint equivalent = findEquivalentRoute(target);
		this.entries.add(new Entry(origin, equivalent, time));
		updateHash();
	}

	private synchronized void updateHash() {
		// A null revision counts as 0, so the new revision is 1.
		final Integer revision = this.hash.revision;
		final Long id = this.hash.id;
		this.hash = new ContentHash(id, (revision != null ? revision : 0) + 1, new byte[0]);
	}

	/**
	 * Tries three matches over all entries, in order: an equal stored route, then the first
	 * non-null result of intersecting a stored route with this one, then a stored route at the
	 * same fixed-point location. If none matches, route itself is kept.
	 */
	private synchronized Waypoint findEquivalentRoute(Waypoint route) {
		for (Entry entry : this.entries) {
			if (entry.route.equals(route))
				return entry.route;
		}

		for (Entry entry : this.entries) {
			final Waypoint distributedRoute = entry.route.intersect(route);
			if (distributedRoute != null)
				return distributedRoute;
		}

		final FixedPointLocation routeLocation = FixedPointLocation.fromLocation(route.getLocation());
		for (Entry entry : this.entries) {
			if (routeLocation.equals(FixedPointLocation.fromLocation(entry.route.getLocation())))
				return entry.route;
		}

		return route;
	}
	
	/**
	 * Drops entries whose destination is near the given one (both null also matches). The hash is
	 * bumped only if some entries were removed.
	 */
	public final synchronized void removeRoute(Waypoint route) {
		List<Entry> undeletedEntries = new ArrayList<Entry>();
		for (Entry entry : this.entries) {
			if ((entry.route == null && route == null) || (
					(entry.route != null && route != null) && FixedPointLocation.fromLocation(entry.route.getLocation()).isNear(FixedPointLocation.fromLocation(route.getLocation()))
				)) {
				continue;
			}
			undeletedEntries.add(entry);
		}
		
		// A change in size is the only sign that some entry matched.
		if (undeletedEntries.size() != this.entries.size()) {
			updateHash();
		}
		
		this.entries.clear();
		this.entries.addAll(undeletedEntries);
	}

	/**
	 * Returns the current hash; only when it is null while entries exist is a fresh default
	 * ContentHash returned instead.
	 */
	public final synchronized ContentHash getDate() {
		return (this.hash == null && !entries.isEmpty()) ? new ContentHash() : this.hash;
	}

	public final synchronized void setHash(ContentHash hash) {
		this.hash = hash;
	}
	
	/**
	 * When the incoming revision is lower than ours, our id and sha1 are kept and the revision
	 * becomes the incoming one plus one; for example, ours 7 and incoming 3 give 4. An equal or
	 * higher incoming revision changes nothing.
	 */
	public final synchronized void mergeHash(ContentHash hash) {
		if (hash.revision < this.hash.revision) {
			this.hash = new ContentHash(this.hash.id, hash.revision + 1, this.hash.sha1);
		}
	}

	/**
	 * Immutable trip record; route is package-visible so the store's matching loops read it
	 * directly.
	 */
	public static final class Entry implements HistoryEntry {
		
		private final FixedPointLocation location;
		final Waypoint route;
		private final Date date;

		public Entry(FixedPointLocation location, Waypoint route, Date date) {
			this.location = location;
			this.route = route;
			this.date = date;
		}
	
		@Override
		public final FixedPointLocation getLocation() {
			return this.location;
		}

		@Override
		public final Waypoint getRoute() {
			return this.route;
		}

		@Override
		public final Date getDate() {
			return this.date;
		}

	}

}
