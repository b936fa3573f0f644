/*
 * Holds the link, name, caption, description, picture and source strings of content to share. It
 * is restored only through fromStorage and written back by toBag under the same six keys. The bag
 * constructor is private and there are no getters, so the values leave the object only through
 * toBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ShareContent implements PropertyBagProvider {

	private final String link;
	private final String name;
	private final String caption;
	private final String description;
	private final String picture;
	private final String source;

	private ShareContent(PropertyBag bag) {
		this.link = bag.getString("link");
		this.name = bag.getString("name");
		this.caption = bag.getString("caption");
		this.description = bag.getString("description");
		this.picture = bag.getString("picture");
		this.source = bag.getString("source");
	}

	/**
	 * A null holder gives null instead of an empty ShareContent.
	 */
	public static ShareContent fromStorage(BagHolder holder) {
		return holder != null ? new ShareContent(holder.getBag()) : null;
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("link", this.link);
		bag.putObject("name", this.name);
		bag.putObject("caption", this.caption);
		bag.putObject("description", this.description);
		bag.putObject("picture", this.picture);
		bag.putObject("source", this.source);

		return bag;
	}
}
