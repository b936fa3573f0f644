/*
 * Wrapper around one ContentHash stored under the "hash" key. It is built from a hash or a bag,
 * written back with putBag, and compared by its hash alone.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;

/**
 * Wraps a single image reference; equality and hash both come from that reference alone.
 */
public final class RouteToken implements PropertyBag.PropertyBagProvider {

	public final ContentHash hash;

	/**
	 * There is no null check here, and hashCode and equals both call into the hash.
	 */
	public RouteToken(ContentHash hash) {
		this.hash = hash;
	}

	/**
	 * Assumes "hash" is present; the ContentHash is built from whatever getBag returns.
	 */
	public RouteToken(PropertyBag bag) {
		this.hash = new ContentHash(bag.getBag("hash"));
	}

	/**
	 * A null holder gives null.
	 */
	public static RouteToken fromStorage(BagHolder holder) {
		return holder != null ? new RouteToken(holder.getBag()) : null;
	}

	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		// putBag receives the ContentHash itself, which is a bag provider.
		bag.putBag("hash", hash);
		return bag;
	}

	@Override
	public final int hashCode() {
		// Throws NullPointerException if hash was constructed as null.
		return hash.hashCode();
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof RouteToken) {
			// Delegates to ContentHash.equals, so two tokens with equal id, revision and digest
			// bytes are equal even when their digest arrays are separate objects.
			return hash.equals(((RouteToken)obj).hash);
		} else {
			// Reached only for non-RouteToken arguments, where Object identity has already failed,
			// so this returns false.
			return super.equals(obj);
		}
	}

}
