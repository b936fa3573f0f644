/*
 * Extends Locatable with an int identifier, a name and short rank.
 */
package com.welrira.datamodel.maps;

public interface NamedPlace extends Locatable {
	int getIdentifier();
	String getName();
	short getRank();
}
