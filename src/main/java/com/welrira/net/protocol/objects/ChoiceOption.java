/*
 * Represents one selectable option with an id, a label, a value and a nullable repeatable flag. It
 * is read from a property bag and written back to one under the same four keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class ChoiceOption implements PropertyBagProvider {

	public final String id;
	public final String label;
	public final String value;
	public final Boolean repeatable;

	public ChoiceOption(PropertyBag bag) {
		this.id = bag.getString("id");
		this.label = bag.getString("label");
		this.value = bag.getString("value");
		this.repeatable = bag.getBoolean("repeatable");
	}

	@Override
	public final PropertyBag toBag() {
		PropertyBag result = new PropertyBag();

		result.putObject("id", id);
		result.putObject("label", label);
		result.putObject("value", value);
		result.putObject("repeatable", repeatable);

		return result;
	}

	/**
	 * Wraps the fields in blank lines, so options printed one after another, for example inside a
	 * list, appear as separate blocks.
	 */
	@Override
	public final String toString() {
		StringBuilder result = new StringBuilder();

		result.append("\n\n{");
		result.append("id=").append(id);
		result.append(", label=").append(label);
		result.append(", value=").append(value);
		result.append(", repeatable=").append(repeatable);
		result.append("}\n\n");

		return result.toString();
	}
}
