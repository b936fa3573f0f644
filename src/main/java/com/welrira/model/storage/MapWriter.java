/*
 * Serializes a PropertyBag tree into one byte array in two passes: inherited SizeCalculator
 * methods count the maps and store each map's content size in offsets, then writeMap walks the
 * same tree in the same pre-order, emitting bytes at position. Each map is a varint content
 * length, a varint entry count, then per entry a length-prefixed key, a one-byte type tag and the
 * value, with numbers big-endian. The constructor checks that both passes agree.
 */
package com.welrira.model.storage;

import java.util.Iterator;
import java.util.Map;

public final class MapWriter extends SizeCalculator {
	private int position;
	/**
	 * Content size of each map in pre-order visiting order; index 0 is the root.
	 */
	private final int[] offsets;
	public final byte[] data;

	public MapWriter(PropertyBag root) {
		this.offsets = new int[countNestedMaps(root)];
		final int size = computeSize(root, this.offsets, new int[1]);
		// The extra bytes hold the root's own varint length prefix, which computeSize leaves to
		// the caller.
		this.data = new byte[size + varIntSize(size)];
		// writeMap returns the slot after the last map it wrote, so a mismatch means the passes
		// visited different numbers of maps.
		if (this.writeMap(root, 0) != this.offsets.length)
			throw new IllegalStateException();
		// Catches a write pass that produced fewer bytes than computeSize predicted; more would
		// already have overflowed the array.
		if (this.position != this.data.length)
			throw new IllegalStateException();
	}
	
	private void writeVarInt(int n) {
		if (n < 0)
			throw new IllegalArgumentException();
		// Writes 7 bits per byte, least significant group first, setting the high bit while more
		// groups follow; 300 becomes 0xAC 0x02, and 0 still takes one byte because of the
		// do-while.
		do {
			final int residue = n & 0x7f;
			n >>= 7;
			this.data[this.position++] = (byte) (residue | (n > 0 ? 0x80 : 0x00));
		} while (n > 0);
	}

	private void writeShort(short v) {
		this.data[this.position++] = (byte) (v >> 8);
		this.data[this.position++] = (byte) (v >> 0);
	}

	private void writeInt(int v) {
		this.data[this.position++] = (byte) (v >> 24);
		this.data[this.position++] = (byte) (v >> 16);
		this.data[this.position++] = (byte) (v >> 8);
		this.data[this.position++] = (byte) (v >> 0);
	}

	private void writeLong(long v) {
		this.data[this.position++] = (byte) (v >> 56);
		this.data[this.position++] = (byte) (v >> 48);
		this.data[this.position++] = (byte) (v >> 40);
		this.data[this.position++] = (byte) (v >> 32);
		this.data[this.position++] = (byte) (v >> 24);
		this.data[this.position++] = (byte) (v >> 16);
		this.data[this.position++] = (byte) (v >> 8);
		this.data[this.position++] = (byte) (v >> 0);
	}
	
	private void writeString(String str) {
		// The prefix is the encoded byte count, not the char count, matching prefixedStringSize in
		// the size pass.
		this.writeVarInt(utf8Length(str));
		for (int i = 0, n = str.length(); i < n; ++i) {
			final char ch = str.charAt(i);
			// Chars 1 to 0x7f take one byte, 0 and 0x80 to 0x7ff take two, and higher chars take
			// three; 'é' (0xE9) becomes 0xC3 0xA9.
			if ((ch > 0x00) && (ch < 0x80))
				this.data[this.position++] = (byte) ch;
			else if (0x07ff < ch) {
				this.data[this.position++] = (byte) (0xe0 | ((ch >> 12) & 0x0f));
				this.data[this.position++] = (byte) (0x80 | ((ch >> 6) & 0x3f));
				this.data[this.position++] = (byte) (0x80 | ((ch >> 0) & 0x3f));
			} else {
				this.data[this.position++] = (byte) (0xc0 | ((ch >> 6) & 0x1f));
				this.data[this.position++] = (byte) (0x80 | ((ch >> 0) & 0x3f));
			}
		}
	}
	
	// Returns the offsets index following the last map written in this subtree.
	private int writeMap(PropertyBag map, int index) {
		// Content length from the size pass; the reader uses it to bound this map.
		this.writeVarInt(this.offsets[index]);
		this.writeVarInt(map.size());
		// Child maps take offsets slots right after this one; each recursive call returns the slot
		// after its whole subtree, so siblings continue from there.
		int nextIndex = index + 1;
		for (Iterator<Map.Entry<String, Object>> iterator = map.entries().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = iterator.next();
			this.writeString(entry.getKey());
			final Object value = entry.getValue();
			if (value instanceof Boolean) {
				this.data[this.position++] = 0x00;
				this.data[this.position++] = (byte) (((Boolean) value).booleanValue() ? 0x01 : 0x00);
			} else if (value instanceof Byte) {
				this.data[this.position++] = 0x01;
				this.data[this.position++] = ((Byte) value).byteValue();
			} else if (value instanceof Short) {
				this.data[this.position++] = 0x02;
				this.writeShort(((Short) value).shortValue());
			} else if (value instanceof Integer) {
				this.data[this.position++] = 0x03;
				this.writeInt(((Integer) value).intValue());
			} else if (value instanceof Long) {
				this.data[this.position++] = 0x04;
				this.writeLong(((Long) value).longValue());
			} else if (value instanceof Float) {
				this.data[this.position++] = 0x05;
				this.writeInt(Float.floatToIntBits(((Float) value).floatValue()));
			} else if (value instanceof Double) {
				this.data[this.position++] = 0x06;
				this.writeLong(Double.doubleToLongBits(((Double) value).doubleValue()));
			} else if (value instanceof String) {
				this.data[this.position++] = 0x07;
				this.writeString((String) value);
			} else if (value instanceof PropertyBag) {
				this.data[this.position++] = 0x08;
				nextIndex = this.writeMap((PropertyBag) value, nextIndex);
			} else if (value instanceof boolean[]) {
				boolean[] array = (boolean[]) value;
				this.data[this.position++] = 0x64;
				this.writeVarInt(array.length);
				// Packs eight flags per byte, element i into bit i mod 8; {true,false,true} gives
				// one byte 0x05.
				int bit = 0;
				byte current = 0;
				for (int i = 0; i < array.length; ++i) {
					bit = i & 7;
					if (array[i])
						current |= 1 << bit;
					if (bit == 7) {
						this.data[this.position++] = current;
						current = 0;
					}
				}
				// Flushes the partial last byte; a length that is a multiple of 8 was already
				// flushed inside the loop.
				if ((array.length & 7) != 0)
					this.data[this.position++] = current;
			} else if (value instanceof byte[]) {
				byte[] array = (byte[]) value;
				this.data[this.position++] = 0x65;
				this.writeVarInt(array.length);
				System.arraycopy(array, 0, this.data, this.position, array.length);
				this.position += array.length;
			} else if (value instanceof short[]) {
				short[] array = (short[]) value;
				this.data[this.position++] = 0x66;
				this.writeVarInt(array.length);
				for (short v : array)
					this.writeShort(v);
			} else if (value instanceof int[]) {
				int[] array = (int[]) value;
				this.data[this.position++] = 0x67;
				this.writeVarInt(array.length);
				for (int v : array)
					this.writeInt(v);
			} else if (value instanceof long[]) {
				long[] array = (long[]) value;
				this.data[this.position++] = 0x68;
				this.writeVarInt(array.length);
				for (long v : array)
					this.writeLong(v);
			} else if (value instanceof float[]) {
				float[] array = (float[]) value;
				this.data[this.position++] = 0x69;
				this.writeVarInt(array.length);
				for (float v : array)
					this.writeInt(Float.floatToIntBits(v));
			} else if (value instanceof double[]) {
				double[] array = (double[]) value;
				this.data[this.position++] = 0x6a;
				this.writeVarInt(array.length);
				for (double v : array)
					this.writeLong(Double.doubleToLongBits(v));
			} else if (value instanceof String[]) {
				String[] array = (String[]) value;
				this.data[this.position++] = 0x6b;
				this.writeVarInt(array.length);
				for (String v : array)
					this.writeString(v);
			} else if (value instanceof PropertyBag[]) {
				PropertyBag[] maps = (PropertyBag[]) value;
				this.data[this.position++] = 0x6c;
				this.writeVarInt(maps.length);
				for (PropertyBag subMap : maps)
					nextIndex = this.writeMap(subMap, nextIndex);
			} else
				throw new IllegalArgumentException();
		}
		return nextIndex;
	}
}
