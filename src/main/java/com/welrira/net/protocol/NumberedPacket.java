package com.welrira.net.protocol;

public abstract class NumberedPacket extends Message2

{

	/**
	 * The number becomes the header's message id, which must be unique across registered packets.
	 */
	public NumberedPacket(int messageNumber) {
		super(messageNumber);
	}

}
