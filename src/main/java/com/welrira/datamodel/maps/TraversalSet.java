/*
 * Exposes six Traversal instances, each through its own separate getter method.
 */
package com.welrira.datamodel.maps;

public interface TraversalSet {
	Traversal getTraversalFirst();
	Traversal getTraversalSecond();
	Traversal getTraversalThird();
	Traversal getTraversalFourth();
	Traversal getTraversalFifth();
	Traversal getTraversalSixth();
}
