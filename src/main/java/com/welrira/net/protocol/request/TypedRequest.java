package com.welrira.net.protocol.request;

import com.welrira.net.protocol.Message2;

/**
 * Base class that only passes the message type code to Message2.
 */
public abstract class TypedRequest extends Message2 {

	public TypedRequest(int type) {
		super(type);
	}
}
