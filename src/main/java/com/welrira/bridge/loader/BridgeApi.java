/*
 * Marker interface with no methods; BridgeLoader hands out an instance of it.
 */
package com.welrira.bridge.loader;

public interface BridgeApi {}
