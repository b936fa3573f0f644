/*
 * Extends Locatable with a name, a long timestamp and byte kind.
 */
package com.welrira.datamodel.maps;

public interface MapEntry extends Locatable {
	String getName();
	long getTimestamp();
	byte getKind();
}
