/*
 * Describes one drawing primitive as an int type plus a list of int vertex indices, encoded as
 * varints in the order type, count, then each index. read reverses write by advancing a shared
 * offset cursor through the data.
 */
package com.welrira.datamodel.maps.compact;

import java.io.ByteArrayOutputStream;

final class Primitive {
	final int type;
	final int[] indices;

	private Primitive(int type, int[] indices) {
		this.type = type;
		this.indices = indices;
	}

	public void write(ByteArrayOutputStream os) {
		// The field order here must match read, which reads type, then count, then the indices.
		Varint.writeVarint(os, this.type);
		Varint.writeVarint(os, this.indices.length);
		for (int i = 0; i < indices.length; ++i) {
			Varint.writeVarint(os, indices[i]); 
		}
	}
	
	public static Primitive read(byte[] data, int[] ofs) {
		// ofs[0] is the current read position and is left just after this primitive when read
		// returns.
		final int type = Varint.readVarint(data, ofs);
		final int count = Varint.readVarint(data, ofs);
		// every index takes at least one byte
		if (count < 0 || count > data.length - ofs[0])
			throw new IllegalArgumentException();
		final int[] indices = new int[count];

		for (int i = 0; i < count; ++i)
			indices[i] = Varint.readVarint(data, ofs);

		return new Primitive(type, indices);
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		// Type codes 0 to 6 get names in the order of the standard OpenGL primitive modes; any
		// other code adds no name before the index list.
		switch(type) {
		case 1:
			s.append("Lines");
			break;
		case 2:
			s.append("Line-strip");
			break;
		case 3:
			s.append("Line-loop");
			break;
		case 0:
			s.append("Points");
			break;
		case 4:
			s.append("Triangles");
			break;
		case 5:
			s.append("Tri-strip");
			break;
		case 6:
			s.append("Tri-fan");
			break;
		}

		s.append('[');
		int length = indices.length;
		for (int i = 0; i < length; ++i) {
			s.append(indices[i]);
			if (i + 1 < length)
				s.append(',');
		}
		s.append(']');

		return s.toString();
	}

}
