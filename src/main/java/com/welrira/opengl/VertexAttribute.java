/*
 * Unchanging description of one vertex attribute, where the three-argument constructor leaves the
 * components unnormalized.
 */
package com.welrira.opengl;

/**
 * One attribute of a vertex layout: the shader attribute name and how many components of which
 * type it takes. Normalized integer components reach the shader scaled to 0..1.
 */
public final class VertexAttribute {

	final String name;
	final int count;
	final ComponentType type;
	final boolean normalized;

	public VertexAttribute(String name, int count, ComponentType type) {
		this(name, count, type, false);
	}

	public VertexAttribute(String name, int count, ComponentType type, boolean normalized) {
		this.name = name;
		this.count = count;
		this.type = type;
		this.normalized = normalized;
	}
}
