/*
 * Network job that sends one request packet and returns the reply cast to the expected type. The
 * request comes from a RequestSource: either a fixed packet wrapped in RequestWrapper, or a source
 * that builds the packet each time perform runs, so building can wait until execution. Its perform
 * sends no keep-alive of its own, unlike jobs built on ResponseJob.
 */
package com.welrira.jobs;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.Packet;
import com.welrira.services.remote.RemoteConnection;

import java.io.IOException;

public class ProtocolJob<V extends Packet> extends NetworkJob<V> {
	private final Class<V> responseType;

	private final RequestSource source;

	public ProtocolJob(Packet request, Class<V> clazz) {
		this(request, clazz, null);
	}

	public ProtocolJob(Packet request, Class<V> responseType, CancelListener cancelListener) {
		this(new RequestWrapper(request), responseType, cancelListener);
	}

	public ProtocolJob(RequestSource source, Class<V> responseType) {
		this(source, responseType, null);
	}

	private ProtocolJob(RequestSource source, Class<V> responseType, CancelListener cancelListener) {
		super(cancelListener);

		// Both are required here, so a missing source or type fails at construction rather than
		// later in perform.
		if (source == null || responseType == null) {
			throw new NullPointerException();
		}

		this.source = source;
		this.responseType = responseType;
	}

	@Override
	protected final V perform(RemoteConnection connection) throws RemoteServiceException, IOException {
		Packet request = source.buildRequest();
		if (request == null) {
			throw new NullPointerException();
		}

		Packet response = connection.sendRequest(request);
		// A reply of any other class, or a null reply, returns null instead of throwing
		// ClassCastException.
		return responseType.isInstance(response) ? responseType.cast(response) : null;
	}
}
