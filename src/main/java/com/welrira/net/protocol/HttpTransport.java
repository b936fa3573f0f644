/*
 * Sends each request as one HTTP body: getOutputStream opens a fresh connection and returns an
 * unbuffered stream into it, checkResponse flushes and demands status 200, and getInputStream then
 * reads the reply from that same connection.
 */
package com.welrira.net.protocol;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

final class HttpTransport implements Connection {
	/**
	 * Copied onto each connection opened after they are set, before Content-Type is added.
	 */
	final Map<String, String> requestHeaders = new HashMap<String, String>();	// package
	private final URL url;
	private final int connectTimeout, readTimeout;
	/**
	 * Volatile because the disconnect thread reads it; null until the first getOutputStream call.
	 */
	volatile HttpURLConnection connection;

	HttpTransport(String url, int connectTimeout, int readTimeout)
		throws MalformedURLException
	{
		this.url = new URL(url);
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		// Replaces the JVM-wide default cookie handler on every construction with an in-memory
		// store accepting all cookies.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	@Override
	public final InputStream getInputStream() throws IOException {
		// Uses the connection from the last getOutputStream call; calling this first throws
		// NullPointerException.
		return connection.getInputStream();
	}

	@Override
	public final OutputStream getOutputStream() throws IOException {
		connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setDoOutput(true);
		for (String key : requestHeaders.keySet()) {
			connection.addRequestProperty(key, requestHeaders.get(key));
		}
		connection.addRequestProperty("Content-Type",
			"application/octet-stream");
		return new FilterOutputStream(connection.getOutputStream()) {
			/// Don't buffer, don't double-buffer, etc.
			@Override
			public final void write(byte[] b, int off, int len) throws IOException {
				// FilterOutputStream would otherwise write the array one byte at a time.
				out.write(b, off, len);
			}
			/// Don't flush (part of write job). If flushing was necessary,
			/// checkResponse would flush all the data.
			@Override
			public final void flush() {
				/* NOP */
			}
		};
	}

	@Override
	public final void checkResponse() throws IOException {
		// Flushes the real stream, since the wrapper's flush does nothing; any status but 200,
		// even another 2xx, fails as e.g. "HTTP 404".
		connection.getOutputStream().flush();
		int code = connection.getResponseCode();
		if (code != 200) {
			throw new IOException("HTTP " + code);
		}
	}

	@Override
	public final void disconnect() {
		(new Thread() {
			@Override
			public final void run() {
				// Read once so the null check and the call see the same connection; the caller
				// does not wait, and errors are ignored.
				final HttpURLConnection c = connection;
				if (c != null) {
					try {
						c.disconnect();
					} catch (Exception e) { }
				}
			}
		}).start();
	}

}
