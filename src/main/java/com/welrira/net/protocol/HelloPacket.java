package com.welrira.net.protocol;

public final class HelloPacket extends Message2 {

	public HelloPacket() {
		// Message number 2 identifies the hello packet in the registry.
		super(2);
	}

}
