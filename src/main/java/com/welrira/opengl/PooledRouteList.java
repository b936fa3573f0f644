/*
 * A growable list of reusable RouteBufferSet slots, each holding a TileBuffer and cached route
 * buffers. clear empties the slots and keeps the objects for reuse, and getEntry only reaches the
 * first size slots.
 */
package com.welrira.opengl;

import java.util.Collection;

final class PooledRouteList {

	int size;
	RouteBufferSet[] entries = createEntries();
	byte initialCapacity = 16;

	private static RouteBufferSet[] createEntries() {
		RouteBufferSet[] entries = new RouteBufferSet[64];
		for (int i = 0; i < entries.length; ++i)
			entries[i] = new RouteBufferSet();
		return entries;
	}

	final float getUsageRatio() {
		int usedEntries = 0;
		for (int i = 0; i < size; ++i) {
			if (getItem(i).hasRenderData()) {
				++usedEntries;
			}
		}
		// Dividing by at least 1 makes an empty list give 0; for example 3 of 4 tiles with render
		// data give 0.75.
		return usedEntries / Math.max(size, (float)(1));
	}

	final RouteBufferSet getEntry(int index) {
		if (size <= index)
			throw new IndexOutOfBoundsException();
		return entries[index];
	}

	final TileBuffer getItem(int index) {
		return getEntry(index).order;
	}

	final void add(TileBuffer tile) {
		int entryCount = entries.length;
		if (entryCount <= size) {
			// Grows by half plus one and fills the new slots right away, so 64 slots become 97 and
			// every slot up to entries.length is non-null.
			RouteBufferSet[] extendedEntries = new RouteBufferSet[entryCount * 3 / 2 + 1];
			System.arraycopy(entries, 0, extendedEntries, 0, entryCount);
			while (entryCount < extendedEntries.length) {
				extendedEntries[entryCount++] = new RouteBufferSet();
			}
			entries = extendedEntries;
		}
		entries[size++].order = tile;
	}

	final void setInitialCapacity(byte value) {
		// Clears first, so any change of capacity discards the current tiles.
		clear();
		this.initialCapacity = value;
	}

	final void clear() {
		for (int i = 0; i < size; ++i) {
			RouteBufferSet entry = entries[i];
			entry.order = null;
			// Drops the buffer references but keeps the map entries, so the slot can be refilled
			// without new allocations.
			Collection<RouteDataBuffers> cached = entry.buffers.values();
			for (RouteDataBuffers cache : cached) {
				cache.routeBuffers = null;
				cache.overlayBuffers = null;
			}
		}
		size = 0;
	}

}
