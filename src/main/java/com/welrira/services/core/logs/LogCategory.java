/*
 * Lists the log categories, each with one string that serves as both key and label, and decides
 * whether a category passes the list of category names sent by the server.
 */
package com.welrira.services.core.logs;

/**
 * The categories of the client event log. The server names the categories it wants sent
 * (send.logs.categories) by their key; entries are stored under their label, which is the same
 * string, so the log store can select them by key.
 */
public enum LogCategory {
	SYSTEM("system"),
	LIGHT_MANAGER("light_manager"),
	LIVE_TRIPS("live_trips"),
	NETWORK_COMMUNICATION("network_communication"),
	GPS("gps"),
	SEARCH("search"),
	ROUTE_HANDLING("route_handling"),
	SMART_POINTS("smart_points"),
	DAYLIGHT("daylight"),
	BATTERY("battery"),
	SYNCHRONIZATION("synchronization"),
	ROUTE_STORE("route_store"),
	NETWORK_ANOMALY("network_anomaly");

	public final String label;
	public final String key;

	/**
	 * Key and label always hold the same string, so a lookup by either finds the same entries.
	 */
	LogCategory(String key) {
		this.key = key;
		this.label = key;
	}

	/**
	 * Network anomalies are always kept. With no categories listed the system category is kept,
	 * as the log reader then sends the system and network anomaly entries.
	 */
	public boolean isIncludedIn(String[] categories) {
		if (this == NETWORK_ANOMALY) {
			return true;
		}
		// A null or empty list keeps only SYSTEM, besides NETWORK_ANOMALY, which is accepted
		// above.
		if (categories == null || categories.length == 0) {
			return this == SYSTEM;
		}
		for (String category : categories) {
			// Matching ignores case, so "GPS" from the server selects GPS; duplicates in the list
			// do no harm because the first match returns.
			if (key.equalsIgnoreCase(category)) {
				return true;
			}
		}
		return false;
	}
}
