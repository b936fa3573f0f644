/*
 * Declares the accept entry point that hands an item to Visitor.
 */
package com.welrira.datamodel.maps;

public interface Visitable {
	void accept(Visitor v);
}
