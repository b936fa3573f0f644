/*
 * Message filter that accepts a packet only when its header message id is in a fixed one-element
 * set.
 */
package com.welrira.services.remote;

import com.welrira.net.MessageFilter;
import com.welrira.net.protocol.Packet;
import com.welrira.utils.IntSortedSet;

public final class AuthorizedResponseFilter implements MessageFilter {
	IntSortedSet typeFilter = new IntSortedSet(
		new int[] {
			65608
		}
	);


	@Override
	public final boolean accept(Packet message) {
		return typeFilter.contains(message.header.messageId);
	}
}
