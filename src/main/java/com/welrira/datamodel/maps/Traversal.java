/*
 * Declares visiting items by Bounds, or by index returning a boolean.
 */
package com.welrira.datamodel.maps;

public interface Traversal {
	void traverseBounds(Bounds b, Visitor v);
	boolean traverseIndex(int index, Visitor v);
}
