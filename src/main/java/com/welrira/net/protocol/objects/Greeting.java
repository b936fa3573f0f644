/*
 * Holds a greeting title and content, restored from storage by fromStorage and written back under
 * the greeting.title and greeting.content keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class Greeting implements PropertyBagProvider {
	public final String title;
	public final String content;
	
	private Greeting(String title, String content) {
		this.title = title;
		this.content = content;
	}
	
	private Greeting(PropertyBag bag) {
		this(bag.getString("greeting.title"), bag.getString("greeting.content"));
	}
	
	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		bag.putObject("greeting.title", this.title);
		bag.putObject("greeting.content", this.content);
		return bag;
	}
	
	/**
	 * Both constructors are private, so this is the only way to get a Greeting from outside. A
	 * null holder gives null, and any other holder has its bag read through the bag constructor.
	 */
	public final static Greeting fromStorage(final BagHolder holder) {
		return holder != null ? new Greeting(holder.getBag()) : null;
	}
}
