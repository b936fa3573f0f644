/*
 * Entry of display fields read from a property bag: an icon store and id, left and right entry
 * texts, a description, a details type and a private share post. The package-private constructor
 * parses these fields, and toBag writes them back under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Icon entry with optional fields; the Integer fields stay null when missing.
 */
public final class StatsEntry implements PropertyBagProvider {

	public final String iconStore;
	public final Integer iconId;
	public final String entry;
	public final String entryRight;
	private final ShareContent facebookPost;
	public final String description;
	public final Integer detailsType;

	/**
	 * Package-private, so only code in this package parses entries.
	 */
	StatsEntry(PropertyBag bag) {
		this.iconStore = bag.getString("icon.store");
		// Boxed Integer fields keep "absent" apart from zero.
		this.iconId = bag.getInt("icon.id");
		this.entry = bag.getString("entry");
		this.entryRight = bag.getString("entry.right");
		// The post is private and only passes through storage; a missing bag gives a null value.
		this.facebookPost = ShareContent.fromStorage(bag.getBag("facebook.post"));
		this.description = bag.getString("description");
		this.detailsType = bag.getInt("details.type");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("icon.store", this.iconStore);
		bag.putObject("icon.id", this.iconId);
		bag.putObject("entry", this.entry);
		bag.putObject("entry.right", this.entryRight);
		// Uses putBag for the nested post, in the same way RouteToken writes its hash.
		bag.putBag("facebook.post", this.facebookPost);
		bag.putObject("description", this.description);
		bag.putObject("details.type", this.detailsType);
		return bag;
	}
}
