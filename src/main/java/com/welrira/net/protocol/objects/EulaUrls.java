/*
 * Wraps a fixed array of EulaUrl items stored under the bag key "urls". EMPTY is one shared
 * instance with no items, and fromStorage returns null for a null holder.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class EulaUrls extends FixedArrayCollection<EulaUrl> {

	public static final EulaUrls EMPTY = new EulaUrls();

	private EulaUrls() {
		this(new EulaUrl[0]);
	}

	public EulaUrls(EulaUrl[] stringReferences) {
		super(stringReferences);
	}

	private EulaUrls(PropertyBag bag) {
		// If getBags gives null, parseAll passes that null on to the base constructor unchanged.
		this(EulaUrl.parseAll(bag.getBags("urls")));
	}

	public static EulaUrls fromStorage(BagHolder holder) {
		return holder != null ? new EulaUrls(holder.getBag()) : null;
	}

	@Override
	public final PropertyBag toBag() {
		return writeItems(new PropertyBag(), "urls");
	}
}
