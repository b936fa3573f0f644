/*
 * Writes a whole packet to a given output stream.
 */
package com.welrira.net.protocol;

import java.io.IOException;
import java.io.OutputStream;

public interface PacketWriter extends PacketListener {

	void write(Packet packet, OutputStream out) throws IOException;
	
}
