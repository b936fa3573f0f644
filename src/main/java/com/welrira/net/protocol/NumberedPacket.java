/*
 * Abstract packet base passing its message number straight to Packet.
 */
package com.welrira.net.protocol;

public abstract class NumberedPacket extends Packet

{

	public NumberedPacket(int messageNumber) {
		super(messageNumber);
	}

}
