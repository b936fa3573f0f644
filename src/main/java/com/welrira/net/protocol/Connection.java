/*
 * Abstracts a transport: request and reply streams, a response check and a disconnect.
 */
package com.welrira.net.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {

	InputStream getInputStream() throws IOException;
	OutputStream getOutputStream() throws IOException;
	void disconnect();
	void checkResponse() throws IOException;

}
