/*
 * A phone number and message text pair read from and written to a property bag; toString prints it
 * as SMS(number:content), the form PurchaseProduct uses in its summary.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class SmsMessage implements PropertyBag.PropertyBagProvider {
	
	public final String number;
	public final String content;
	
	public SmsMessage(PropertyBag bag) {
		this.number = bag.getString("number");
		this.content = bag.getString("content");
	}
	
	@Override
	public final PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		bag.putObject("number", this.number);
		bag.putObject("content", this.content);
		return bag;
	}
	
	@Override
	public final String toString() {
		return "SMS(" + this.number + ":" + this.content + ")";
	}

}
