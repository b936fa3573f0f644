/*
 * Immutable title with a string array, read from and written to a PropertyBag under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TitledStringList implements PropertyBagProvider {

	public final String title;
	public final String[] list;

	/**
	 * The array is stored as passed in.
	 */
	private TitledStringList(String title, String[] list) {
		this.title = title;
		this.list = list;
	}

	public TitledStringList(PropertyBag bag) {
		this(bag.getString("title"), bag.getStrings("list"));
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putObject("title", this.title);
		bag.putObject("list", this.list);
		return bag;
	}
}
