/*
 * Supplies the base factory with concrete transports, either a raw socket connection or an HTTP
 * one, each given its connect and read timeouts.
 */
package com.welrira.net.protocol;

import java.io.IOException;
import java.net.MalformedURLException;

public final class ConnectionFactory extends BaseConnectionFactory {

	@Override
	protected final Connection openSocket(String host, int port,
		int connectTimeout, int readTimeout) throws IOException
	{
		return new SocketTransport(host, port, connectTimeout, readTimeout);
	}

	@Override
	protected final Connection openHttp(String url,
		int connectTimeout, int readTimeout) throws MalformedURLException
	{
		return new HttpTransport(url, connectTimeout, readTimeout);
	}

}
