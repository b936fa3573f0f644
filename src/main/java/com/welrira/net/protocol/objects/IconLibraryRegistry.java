/*
 * Registry of IconLibraryEntry values keyed by string id and guarded by the object's monitor. get
 * looks one up, put stores only non-null values, and forEachEntry hands every pair to a visitor
 * while holding the lock.
 */
package com.welrira.net.protocol.objects;

import com.welrira.net.protocol.icons.IconNames;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe map of model entries by id that keeps insertion order.
 */
public final class IconLibraryRegistry implements IconNames {
	/**
	 * Callback for forEachEntry that runs inside the registry lock. Calling back into the registry
	 * from it re-enters that lock on the same thread.
	 */
	public interface EntryVisitor {
		void visit(String key, IconLibraryEntry entry);
	}

	/**
	 * LinkedHashMap keeps visits in insertion order; putting an existing id again replaces its
	 * value but keeps its place.
	 */
	private final Map<String, IconLibraryEntry> entries = new LinkedHashMap<String, IconLibraryEntry>();

	public final synchronized IconLibraryEntry get(String id) {
		return entries.get(id);
	}

	/**
	 * Holds the lock for the whole walk, so a visitor must not block for long.
	 */
	public final synchronized void forEachEntry(EntryVisitor visitor) {
		for (Map.Entry<String, IconLibraryEntry> entry : entries.entrySet()) {
			visitor.visit(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Null values are ignored, so put never removes or clears an entry.
	 */
	public final synchronized void put(String id, IconLibraryEntry value) {
		this.storeIfPresent(id, value);
	}

	/**
	 * Taking the lock again while put already holds it is allowed because Java monitors are
	 * reentrant.
	 */
	private synchronized void storeIfPresent(String id, IconLibraryEntry value) {
		if (value != null) {
			entries.put(id, value);
		}
	}
}
