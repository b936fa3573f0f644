/*
 * Vertex format of float position, float texture coordinate and four color bytes, 20 bytes per
 * vertex. It is written from a LayerPointKey and an Extent in the order the constructor declares
 * the attributes.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.Extent;
import com.welrira.opengl.nodes.HashedKey;
import com.welrira.opengl.nodes.LayerPointKey;

import java.nio.ByteBuffer;

final class PositionTexcoordColorFormat extends VertexBufferFiller {

	private static final PositionTexcoordColorFormat INSTANCE = new PositionTexcoordColorFormat();

	@Override
	public final void writeVertex(final ByteBuffer buffer, final HashedKey key, final Extent extent) {
		final LayerPointKey verticeKey = (LayerPointKey) key;
		// Each coordinate is min plus max, not halved, so an extent from 2 to 4 writes 6.
		buffer.
			putFloat(extent.getMinX() + extent.getMaxX()). // aPosition.x
			putFloat(extent.getMinY() + extent.getMaxY()); // aPosition.y
		buffer.
			putFloat(verticeKey.offsetX). // aTextureCoord.x
			putFloat(verticeKey.offsetY); // aTextureCoord.y
		// The color is the key's layer field, byte-reordered as in PositionColorFormat so its top
		// byte is written last.
		int value = verticeKey.layer;
		buffer.put((byte) (value >> 16)).put((byte) (value >> 8)).put((byte) (value)).put((byte) (value >> 24)); // aColor
	}

	private PositionTexcoordColorFormat() {
		super(new VertexAttribute("aPosition", 2, ComponentType.FLOAT),
			  new VertexAttribute("aTextureCoord", 2, ComponentType.FLOAT),
			  new VertexAttribute("aColor", 4, ComponentType.UBYTE, true));
	}

	public static PositionTexcoordColorFormat getInstance() {
		return INSTANCE;
	}

}
