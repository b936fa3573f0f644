/*
 * A security level id and name pair, created only in batches through fromArray and written back to
 * a bag under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class SecurityLevel implements PropertyBag.PropertyBagProvider {

	public final Integer id;
	public final String name;
	
	private SecurityLevel(PropertyBag bag) {
		this.id = bag.getInt("id");
		this.name = bag.getString("name");
	}
	
	/**
	 * A null input returns null rather than an empty array; otherwise one level is built per bag,
	 * keeping input order.
	 */
	public static SecurityLevel[] fromArray(PropertyBag[] bags) {
		SecurityLevel[] result;
		if (bags == null) {
			result = null;
		} else {
			result = new SecurityLevel[bags.length];
			for (int i = 0; i < bags.length; i++) {
				result[i] = new SecurityLevel(bags[i]);
			}
		}
		return result;
	}

	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		bag.putObject("id", id);
		bag.putObject("name", name);
		return bag;
	}
	
	@Override
	public final String toString() {
		return "SecurityLevel [id=" + id + ", name=" + name + "]";
	}
	
}
