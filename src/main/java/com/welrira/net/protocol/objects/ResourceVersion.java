/*
 * Records a resource's size, content hash and optional theme id, and writes them into a
 * PropertyBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.logging.DebugLog;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ResourceVersion implements PropertyBagProvider {
	private final int size;
	private final ContentHash hash;
	private final Integer themeId;

	public ResourceVersion(int size, ContentHash hash, Integer themeId) {
		this.size = size;
		this.hash = hash;
		this.themeId = themeId;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putInt("size", size);
		// The hash goes in as an object, which putObject stores as its nested bag.
		bag.putObject("hash", hash);
		// Size is always written, including zero. The theme id is added only when it is non-null,
		// so a reader can tell an absent theme from any numeric one.
		if (themeId != null) {
			bag.putInt("theme.id", themeId);
		}

		return bag;
	}

	@Override
	public final String toString() {
		// Returns Object's default class-and-hash string, not the size or hash.
		DebugLog.isEnabled();
		return super.toString();
	}
}
