/*
 * Builds message type 65539 from an id, a certificate, the client config, an optional GCM force
 * flag and an optional connection type. All of them are written into the packet's root record.
 */
package com.welrira.net.protocol.request;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ClientConfig;
import com.welrira.net.protocol.objects.ClientConnectionType;

/**
 * Message sent on every authorized connection to log in with the stored credentials
 */
public final class DeviceRegistrationRequest extends Packet {

	public DeviceRegistrationRequest() {
		super(65539);
	}

	/**
	 * The registration id and certificate travel under the keys the login response uses. The GCM
	 * flag and the connection type are left out when null.
	 */
	public DeviceRegistrationRequest(String id, String cert, ClientConfig config, Boolean gcmForceRegistration, ClientConnectionType connectionType) {
		this();
		PropertyBag bag = this.getRootRecord();
		bag.putObject("id", id);
		bag.putObject("cert", cert);
		// The config is nested as its own bag under "config".
		bag.putBag("config", config);
		bag.putObject("gcm.force", gcmForceRegistration);
		if (connectionType != null) {
			// Only the type's code is written, not the object itself.
			bag.putObject("connection.type", connectionType.code);
		}
	}

}
