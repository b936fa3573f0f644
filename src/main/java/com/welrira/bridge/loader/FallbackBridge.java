/*
 * Empty BridgeApi that BridgeLoader uses when the named bridge class cannot be loaded.
 */
package com.welrira.bridge.loader;

public final class FallbackBridge implements BridgeApi {
	
	public FallbackBridge() {}

}
