/*
 * Reads the "messages" array of a property bag into a list of TextMessage records and writes it
 * back under the same key. The constructor copies the parsed array into a private list. toBag and
 * getMessages both read that list under the instance lock, and no method here changes it
 * afterwards.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list guarded by its own monitor; the list is filled once, in the constructor.
 */
public final class TextMessageList implements PropertyBag.PropertyBagProvider {

	private final List<TextMessage> messages = new ArrayList<>();

	
	public TextMessageList(PropertyBag bag) {
		// A missing "messages" key leaves the list empty.
		final TextMessage[] tmp = TextMessage.fromArray(bag.getBags("messages"));
		if(tmp != null) {
			for(int size = tmp.length, i = 0; i < size; i++)
				messages.add(tmp[i]);
		}
	}

	@Override
	public final synchronized PropertyBag toBag() {
		final PropertyBag bag = new PropertyBag();
		// The array is sized to the list, so toArray fills it rather than allocating a second one.
		bag.putBags("messages", messages.toArray(new TextMessage[messages.size()]));
		return bag;		
	}
	
	
	/**
	 * Returns a copy so callers can iterate without holding the lock.
	 */
	public final synchronized List<TextMessage> getMessages() {
		return new ArrayList<TextMessage>(messages);
	}
	
}
