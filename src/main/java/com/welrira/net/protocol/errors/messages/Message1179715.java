/*
 * Uses the protected byte constructor of Message1179661, so the value passed up is 1179715.
 */
package com.welrira.net.protocol.errors.messages;

public final class Message1179715 extends Message1179661 {
    public Message1179715() {
    	super((byte) 0);
    }
}
