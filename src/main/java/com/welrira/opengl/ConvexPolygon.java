/*
 * Stores a vertex list of at least three entries and precomputes its closed edge loop as vertex
 * pairs.
 */
package com.welrira.opengl;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a convex polygon. The polygon must have at least 3 vertices.
 */
public final class ConvexPolygon<T> {

	final List<T> vertices;
	final List<MutablePair<T>> edges;

	public ConvexPolygon(List<T> vertices) {
		if (vertices.size() < 3) {
			throw new IllegalStateException("Convex polygon must have at least 3 vertices");
		}
		this.vertices = vertices;
		this.edges = buildEdges(this.vertices);
	}

	private static <T> List<MutablePair<T>> buildEdges(List<T> vertices) {
		List<MutablePair<T>> result = new ArrayList<MutablePair<T>>();
		for (int i = 0; i < vertices.size(); i++) {
			// Each vertex pairs with the next and the last wraps to the first, so [A, B, C] gives
			// (A,B), (B,C), (C,A) and there are as many edges as vertices.
			result.add((i != vertices.size() - 1) ?
					new MutablePair<T>(vertices.get(i), vertices.get(i + 1)) :
					new MutablePair<T>(vertices.get(i), vertices.get(0)));
		}
		return result;
	}

}
