/*
 * Immutable link made of title, label and URL, read from and written to a PropertyBag under the
 * same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class NamedLink implements PropertyBagProvider {

	public final String title;
	public final String label;
	public final String url;

	/**
	 * Each part is stored as given and may be null.
	 */
	private NamedLink(String title, String label, String url) {
		this.title = title;
		this.label = label;
		this.url = url;
	}

	public NamedLink(PropertyBag bag) {
		this(bag.getString("title"), bag.getString("label"), bag.getString("url"));
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("title", this.title);
		bag.putObject("label", this.label);
		bag.putObject("url", this.url);
		return bag;
	}
}
