/*
 * ResponseJob that sends one fixed request packet and returns the reply only when it has the
 * expected type. Because it extends ResponseJob, perform sends a keep-alive before execute sends
 * the request. Both public constructors wrap the packet in RequestWrapper, which rejects null.
 */
package com.welrira.jobs;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.Packet;
import com.welrira.services.remote.RemoteConnection;

import java.io.IOException;

public class ProtocolResponseJob<V extends Packet> extends ResponseJob<V> {
	private final RequestSource requestSource;
	private final Class<V> responseType;

	public ProtocolResponseJob(Packet request, Class<V> clazz) {
		this(new RequestWrapper(request), clazz, null);
	}

	public ProtocolResponseJob(Packet request, Class<V> clazz, CancelListener cancelListener) {
		this(new RequestWrapper(request), clazz, cancelListener);
	}

	private ProtocolResponseJob(RequestSource requestSource, Class<V> responseType, CancelListener cancelListener) {
		super(cancelListener);

		// Only the type is checked; the source cannot be null because both public constructors
		// create a RequestWrapper.
		if (responseType == null) {
			throw new NullPointerException();
		}

		this.requestSource = requestSource;
		this.responseType = responseType;
	}

	@Override
	public final V execute(RemoteConnection connection) throws RemoteServiceException, IOException {
		Packet request = requestSource.buildRequest();
		if (request == null) {
			throw new NullPointerException();
		}

		Packet response = connection.sendRequest(request);
		// A mismatched or null reply maps to null, so callers see null rather than an exception.
		return responseType.isInstance(response) ? responseType.cast(response) : null;
	}
}
