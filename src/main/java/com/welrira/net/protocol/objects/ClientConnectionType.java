/*
 * Two connection kinds, each carrying a fixed int code, 0 or 1.
 */
package com.welrira.net.protocol.objects;

public enum ClientConnectionType {
	MOBILE(0), WIFI(1);

	public final int code;
	
	ClientConnectionType(int code) {
		
		this.code = code;
	}
}
