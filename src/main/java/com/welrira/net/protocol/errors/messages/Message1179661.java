/*
 * LocationReportResponse subclass whose public constructor passes 1179661 up. Its protected
 * constructor passes 1179715 instead, and Message1179715 reaches it by passing (byte) 0.
 */
package com.welrira.net.protocol.errors.messages;

import com.welrira.net.protocol.errors.LocationReportResponse;

public class Message1179661 extends LocationReportResponse {
    public Message1179661() {
        super(1179661);
    }
    
    protected Message1179661(byte b) {
		super(1179715);
	}
}
