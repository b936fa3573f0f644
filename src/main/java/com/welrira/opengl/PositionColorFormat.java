/*
 * Vertex format of two float position components and four color bytes, 12 bytes per vertex, filled
 * from a PairKey and an Extent.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.Extent;
import com.welrira.opengl.nodes.HashedKey;
import com.welrira.opengl.nodes.PairKey;

import java.nio.ByteBuffer;

final class PositionColorFormat extends VertexBufferFiller {

	private static final PositionColorFormat INSTANCE = new PositionColorFormat();

	@Override
	public final void writeVertex(final ByteBuffer buffer, final HashedKey key, final Extent extent) {
		// The key must be a PairKey; any other HashedKey throws ClassCastException.
		final PairKey verticeKey = (PairKey) key;
		buffer.
			putFloat(extent.getMinX() + extent.getMaxX()). // aPosition.x
			putFloat(extent.getMinY() + extent.getMaxY()); // aPosition.y
		int value = verticeKey.column;
		// Writes bits 16-23, 8-15, 0-7, then 24-31, so 0x80FF0000 becomes bytes FF, 00, 00, 80.
		buffer.put((byte) (value >> 16)).put((byte) (value >> 8)).put((byte) (value)).put((byte) (value >> 24)); // aColor
	}

	private PositionColorFormat() {
		super(new VertexAttribute("aPosition", 2, ComponentType.FLOAT),
				new VertexAttribute("aColor", 4, ComponentType.UBYTE, true));
	}

	public static PositionColorFormat getInstance() {
		return INSTANCE;
	}

}
