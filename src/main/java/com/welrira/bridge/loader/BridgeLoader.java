/*
 * Holds one BridgeApi instance for the whole process, created when the class is initialized by
 * loading a bridge class by name through reflection. If finding, creating or casting it throws an
 * exception, a FallbackBridge is used instead, so getBridge never returns null.
 */
package com.welrira.bridge.loader;

public final class BridgeLoader {
	
	private static BridgeApi bridge = load();

	private static BridgeApi load() {
		BridgeApi bridge;
		try {
			@SuppressWarnings("unchecked")
			final Class<? extends BridgeApi> clazz = (Class<? extends BridgeApi>) Class.forName("com.n7mobile.bridge.LibraryBridge");
			bridge = clazz.newInstance();
		} catch (final Exception e) { // ClassNotFoundException, InstantiationException, IllegalAccessException
			bridge = new FallbackBridge();
		}
		return bridge;
	}
	
	public static BridgeApi getBridge() {
		return bridge;
	}

}
