/*
 * A stored text message with its timestamp and read flag, created in batches through fromArray,
 * with value equality over all three fields.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class TextMessage implements PropertyBag.PropertyBagProvider {
	
	public final String text;
	public final long date;
	public final boolean read;
	
	/**
	 * date and read are unboxed into primitives, so both lookups must return values.
	 */
	private TextMessage(PropertyBag bag) {
		this.text = bag.getString("text");
		this.date = bag.getLong("date");
		this.read = bag.getBoolean("read");
	}

	/**
	 * Null input gives null; otherwise one message is built per bag, in order.
	 */
	public static TextMessage[] fromArray(PropertyBag[] bags) {
		TextMessage[] result = null;
		if(bags != null) {
			result = new TextMessage[bags.length];
			for(int i = 0; i < result.length; i++)
				result[i] = new TextMessage(bags[i]);
		}
		return result;
	}

	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		bag.putObject("text", this.text);
		bag.putLong("date", this.date);
		bag.putBoolean("read", this.read);
		return bag;
	}
	
	/**
	 * text must be non-null here and in equals. The date term folds the high and low 32 bits, so
	 * 0x100000001L gives 1 XOR 1 = 0; true and false add 1231 and 1237.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + text.hashCode();
		result = prime * result + (int)(date ^ (date >>> 32));
		result = prime * result + (read ? 1231 : 1237);
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof TextMessage) {
			TextMessage other = (TextMessage)obj;
			return date == other.date &&
			read == other.read &&
			text.equals(other.text);
		}
		else {
			return false;
		}
	}

}
