/*
 * Opens packet writers and readers; close is redeclared without IOException.
 */
package com.welrira.net.protocol;

import java.io.Closeable;

public interface PacketChannel extends Closeable {

	PacketWriter openWriter();
	PacketReader openReader(byte statusCode);
	@Override
	void close();

}
