/*
 * A field-less packet type that passes 2 to the Packet constructor.
 */
package com.welrira.net.protocol;

public final class HelloPacket extends Packet {

	public HelloPacket() {
		super(2);
	}

}
