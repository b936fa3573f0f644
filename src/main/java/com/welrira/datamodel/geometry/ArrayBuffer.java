/*
 * Extends MappedList so that each Vertex is turned into a GroupPointKey built from the given id
 * and the vertex's x, y and z coordinates.
 */
package com.welrira.datamodel.geometry;

import com.welrira.opengl.nodes.GroupPointKey;

public final class ArrayBuffer extends MappedList<GroupPointKey, Vertex> {
	public ArrayBuffer() {
		super(new VertexKeyFactory<GroupPointKey, Vertex>() {
			@Override
			public GroupPointKey create(Vertex value, int id) {
				return new GroupPointKey(id, value.x, value.y, value.z);
			}
		});
	}
}
