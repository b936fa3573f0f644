/*
 * Computes the exact encoded size that MapWriter will produce, without writing anything:
 * countNestedMaps sizes the offsets array, and computeSize recursively totals each map's content
 * and records it in offsets by pre-order index. Each map's total excludes its own length prefix;
 * the caller adds it, as the parent does for nested maps.
 */
package com.welrira.model.storage;

import java.util.Iterator;
import java.util.Map;

class SizeCalculator {
	protected static final int countNestedMaps(PropertyBag root) {
		// Counts the map itself, so a flat map gives 1 and every map inside a value or map array
		// adds its own subtree.
		int count = 1;
		for (Iterator<Map.Entry<String, Object>> iterator = root.entries().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = iterator.next();
			Object value = entry.getValue();
			if (value instanceof PropertyBag) {
				count += countNestedMaps((PropertyBag)value);
			} else if (value instanceof PropertyBag[]) {
				for (PropertyBag subMap : (PropertyBag[]) value)
					count += countNestedMaps(subMap);
			}
		}
		return count;
	}

	protected static final int varIntSize(int n) {
		if (n < 0)
			throw new IllegalArgumentException();
		int size = 0;
		// Counts 7-bit groups; varIntSize(0) is 1 and varIntSize(300) is 2, matching writeVarInt.
		do {
			n >>= 7;
			++size;
		} while (n > 0);
		return size;
	}

	protected static int utf8Length(String str) {
		int length = 0;
		for (int i = 0, n = str.length(); i < n; ++i) {
			final char ch = str.charAt(i);
			// NUL is counted as two bytes like other chars up to 0x7ff, matching writeString.
			if ((ch > 0x00) && (ch < 0x80))
				++length;
			else if (0x07ff < ch)
				length += 3;
			else
				length += 2;
		}
		return length;
	}

	private static int prefixedStringSize(String s) {
		final int utf8Length = utf8Length(s);
		return utf8Length + varIntSize(utf8Length);
	}

	protected static final int computeSize(PropertyBag map, final int[] offsets, int[] index) {
		// index[0] is a counter shared across the recursion; this map's slot is read before
		// children advance it.
		int myIndex = index[0];
		// Starts with the varint entry count, so an empty map is 1 byte.
		int size = varIntSize(map.size());
		for (Iterator<Map.Entry<String, Object>> iterator = map.entries().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = iterator.next();
			// The 1 is the value's type tag byte.
			size += 1 + prefixedStringSize(entry.getKey());
			Object value = entry.getValue();
			if (value instanceof Boolean)
				size += 1;
			else if (value instanceof Byte)
				size += 1;
			else if (value instanceof Short)
				size += 2;
			else if (value instanceof Integer)
				size += 4;
			else if (value instanceof Float)
				size += 4;
			else if (value instanceof Long)
				size += 8;
			else if (value instanceof Double)
				size += 8;
			else if (value instanceof String)
				size += prefixedStringSize((String) value);
			else if (value instanceof PropertyBag) {
				// Incrementing before recursing gives the child the next pre-order slot, the same
				// order writeMap assigns.
				++index[0];
				int subSize = computeSize((PropertyBag) value, offsets, index);
				size += subSize + varIntSize(subSize);
			} else if (value instanceof boolean[]) {
				boolean[] array = (boolean[])value;
				// Ceiling of length/8 bytes of packed flags; 10 flags need 1 + 1 = 2 bytes.
				size += varIntSize(array.length) + (array.length >> 3) + (((array.length & 7) != 0) ? 1 : 0);
			} else if (value instanceof byte[]) {
				byte[] array = (byte[])value;
				size += varIntSize(array.length) + array.length;
			} else if (value instanceof short[]) {
				short[] array = (short[])value;
				size += varIntSize(array.length) + array.length * 2;
			} else if (value instanceof int[]) {
				int[] array = (int[])value;
				size += varIntSize(array.length) + array.length * 4;
			} else if (value instanceof long[]) {
				long[] array = (long[])value;
				size += varIntSize(array.length) + array.length * 8;
			} else if (value instanceof float[]) {
				float[] array = (float[])value;
				size += varIntSize(array.length) + array.length * 4;
			} else if (value instanceof double[]) {
				double[] array = (double[])value;
				size += varIntSize(array.length) + array.length * 8;
			} else if (value instanceof String[]) {
				String[] array = (String[])value;
				size += varIntSize(array.length);
				for (int i = 0; i < array.length; ++i)
					size += prefixedStringSize(array[i]);
			} else if (value instanceof PropertyBag[]) {
				PropertyBag[] maps = (PropertyBag[]) value;
				size += varIntSize(maps.length);
				for (int i = 0; i < maps.length; ++i) {
					++index[0];
					int subSize = computeSize(maps[i], offsets, index);
					size += subSize + varIntSize(subSize);
				}
			} else
				throw new IllegalArgumentException();
		}

		// With a null offsets only the size is returned.
		if (offsets != null)
			offsets[myIndex] = size;

		return size;
	}
}
