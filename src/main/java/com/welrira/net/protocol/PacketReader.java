/*
 * Wraps an input stream for reading; close is redeclared without IOException.
 */
package com.welrira.net.protocol;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface PacketReader extends PacketListener, Closeable {

	InputStream wrap(InputStream in);
	void flush() throws IOException;
	@Override
	void close();

}
