/*
 * Declares visit overloads chosen by the static type of argument.
 */
package com.welrira.datamodel.maps;

public interface Visitor {
	void visit(LandmarkedItem i);
	void visit(Locatable l);
	void visit(Segmented l);
}
