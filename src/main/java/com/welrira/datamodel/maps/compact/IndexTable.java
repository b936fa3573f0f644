/*
 * Maps codes to positions and reads the byte at a code's position from an array the caller passes
 * in. The "indices" bytes are a varint stream, a count followed by that many codes, decoded into a
 * map from each code to its position. along and against are kept as read and written back
 * unchanged, and toBag re-encodes the map into the same varint layout.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class IndexTable implements PropertyBagProvider {
	final byte[] along;
	final byte[] against;
	private final Map<Integer, Integer> indices;

	public IndexTable(PropertyBag b) {
		this.along = b.getBytes("along");
		this.against = b.getBytes("against");
		this.indices = toIndexMap(decodeIndices(b.getBytes("indices")));
	}

	private static int[] decodeIndices(byte[] packedVarints) {
		// A one-element array, passed to every read as a shared offset into the stream.
		int[] off = new int[1];
		int[] indices = new int[Varint.readVarint(packedVarints, off)];
		for (int i = 0; i < indices.length; ++i) {
			indices[i] = Varint.readVarint(packedVarints, off);
		}
		return indices;
	}

	@Override public final PropertyBag toBag() {
		PropertyBag b = new PropertyBag();
		b.putBytes("along", along);
		b.putBytes("against", against);
		// Inverts the map back to position order; with duplicate codes only the last position is
		// kept, so unkept positions repeat the next kept code and decode back to the same map.
		int size = 0;
		// size becomes the highest position plus one, and stays 0 for an empty map, which then
		// writes only a count of 0.
		for (int pos : this.indices.values()) {
			size = Math.max(size, pos + 1);
		}
		int[] indices = new int[size];
		boolean[] kept = new boolean[size];
		for (Map.Entry<Integer, Integer> kv : this.indices.entrySet()) {
			indices[kv.getValue()] = kv.getKey();
			kept[kv.getValue()] = true;
		}
		// Example: the map {7→2, 3→1} gives size 3, indices [0,3,7] and kept [false,true,true];
		// position 0 copies position 1, giving [3,3,7], which decodes to the same map.
		for (int i = size - 2; i >= 0; --i) {
			if (!kept[i]) {
				indices[i] = indices[i + 1];
			}
		}
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		Varint.writeVarint(sink, indices.length);
		for (int idx : indices) {
			Varint.writeVarint(sink, idx);
		}
		b.putBytes("indices", sink.toByteArray());

		return b;
	}

	/**
	 * A repeated code keeps its last position because a later put overwrites an earlier one, e.g.
	 * [7,3,7] gives {7→2, 3→1}.
	 */
	private static Map<Integer, Integer> toIndexMap(int[] indices) {
		final Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < indices.length; ++i) {
			indexMap.put(indices[i], i);
		}
		return indexMap;
	}

	/**
	 * Returns the byte at the code's position read as unsigned 0..255, or -1 for an unknown code;
	 * iconBytes must be longer than the highest stored position.
	 */
	final int lookup(int code, byte[] iconBytes) {
        final Integer off = indices.get(code);
        return off != null ? iconBytes[off] & 0xFF : -1;
    }
}
