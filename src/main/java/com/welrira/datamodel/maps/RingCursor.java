/*
 * Exposes a nested walk, with an outer pass over rings and an inner pass over int values, each
 * carrying a type.
 */
package com.welrira.datamodel.maps;

/**
 * Walks rings and the indices within each ring; getValue is valid only while hasMore holds.
 */
public interface RingCursor {
	boolean hasMore();
	boolean hasRing();
	void advance();
	void nextRing();
	int getValue();
	int getType();
}
