/*
 * Describes one lane as two byte values, optional short and boolean attributes and an optional
 * text, all read from and written back to a PropertyBag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class Lane implements PropertyBagProvider {
	public final byte left;
	public final byte right;
	final private Short allow;
	public final Short prefer;
	final private Boolean disabled;

	final private String text;

	
	public Lane(PropertyBag obj) {
		this.left = obj.getByte("left");
		this.right = obj.getByte("right");
		this.allow = obj.getShort("allow");
		this.prefer = obj.getShort("prefer");
		this.disabled = obj.getBoolean("disabled");
		this.text = obj.getString("text");
	}
	
	@Override
	public final PropertyBag toBag() {
		PropertyBag bag = new PropertyBag();
		bag.putByte("left", this.left);
		bag.putByte("right", this.right);
		// Optional values are written only when present, so a lane read from a bag without them
		// writes a bag without them too.
		if (this.allow != null) {
			bag.putShort("allow", this.allow.shortValue());
		}
		if (this.prefer != null) {
			bag.putShort("prefer", this.prefer.shortValue());
		}
		if (this.disabled != null) {
			bag.putBoolean("disabled", this.disabled);
		}
		bag.putObject("text", this.text);
		return bag;
	}
	
	/**
	 * A missing allow value reads as 0 here, and isDisabled below reads a missing flag as false.
	 */
	public final short getAllow() {
		return allow == null ? 0 : allow;
	}
	
	public final boolean isDisabled() {
		return disabled != null && disabled;
	}
	
	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Lane [|");
		// With left 1, right 2 and no optional values, the result is "Lane [|1 2|, a=0]".
		buffer.append(this.left).append(' ').append(this.right).append("|, a=").append(this.getAllow());
		if (this.prefer != null) buffer.append(", p=").append(this.prefer);
		if (this.isDisabled()) buffer.append(", [X]"); 
		if (this.text != null) buffer.append(", <").append(this.text).append('>');
		return buffer.append(']').toString();
	}
}
