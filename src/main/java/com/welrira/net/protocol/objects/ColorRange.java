/*
 * Describes one color range: an int color, a float lower bound, a short name and a long
 * description. Each field has its own bag key, and the same keys are used for reading and writing.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ColorRange implements PropertyBagProvider {

	public final int color;
	public final float lowerBound;
	public final String name;
	public final String longDescription;

	public ColorRange(PropertyBag bag) {
		this.color = bag.getInt("color");
		this.lowerBound = bag.getFloat("lower.bound");
		this.name = bag.getString("name");
		this.longDescription = bag.getString("long.description");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag result = new PropertyBag();

		// Color and lowerBound are primitives, so they are written with the typed putInt and
		// putFloat. The two strings go through putObject.
		result.putInt("color", color);
		result.putFloat("lower.bound", lowerBound);
		result.putObject("name", name);
		result.putObject("long.description", longDescription);

		return result;
	}
}
