/*
 * Builds message type 65582 with a push token id and an optional type, under the keys held in
 * KEY_ID and KEY_TYPE.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;

public final class PushTokenRequest extends Packet {

    private static final String KEY_ID = "id";

    private static final String KEY_TYPE = "type";

    public PushTokenRequest() {
		super(65582);
	}

	public PushTokenRequest(String id) {
		// Delegates with a null type, so the id check still applies.
		this(id, null);
	}

    /**
     * The id is required; the type may be null.
     */
    public PushTokenRequest(String id, Integer type) {
        this();
        if (id == null) {
            throw new NullPointerException();
        }

        PropertyBag bag = this.getRootRecord();
        bag.putObject(KEY_ID, id);
        bag.putObject(KEY_TYPE, type);
    }

}
