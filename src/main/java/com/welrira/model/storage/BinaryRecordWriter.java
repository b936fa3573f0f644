/*
 * Serializes PropertyBag records, and tables of named records, into a compact binary stream. Each
 * bag is written as a precomputed size slot, an entry count, and then, for each entry, a
 * length-prefixed UTF-8 key, a one-byte type tag and a big-endian payload; nested bags are written
 * in place. writeRecord sizes an int array with countNestedMaps and lets computeSize fill it.
 * writeBundleEntries then reads one slot per bag, depth-first in entry order, and the final index
 * must equal the array length. A single scratch buffer is shared by every helper and reused across
 * calls.
 */
package com.welrira.model.storage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

final class BinaryRecordWriter extends SizeCalculator implements RecordSink {
	/**
	 * Scratch space of 128 bytes; every chunked loop below flushes it early enough that the next
	 * element always fits.
	 */
	private final byte[] buffer = new byte[Math.max(0x80, Byte.SIZE)];
	private final OutputStream out;

	BinaryRecordWriter(final OutputStream out) {
		this.out = out;
	}

	/**
	 * Little-endian base-128: low 7 bits first, with the high bit set while more groups follow.
	 * Example: 300 gives digit 0x2C and x=2, so 0xAC is written, then 0x02.
	 */
	private void writeVarInt(int x) throws IOException {
		// Negatives are rejected; zero still yields a single 0x00 byte because the do-while body
		// runs once.
		if (x < 0) throw new IllegalArgumentException();
		final byte[] buffer = this.buffer;
		int size = 0;
		do {
			final int digit = x & 0x7F;
			x >>= 0x07;
			buffer[size++] = (byte) (x > 0 ? (digit | 0x80) : digit);
		} while (x > 0);
		out.write(buffer, 0, size);
	}

	/**
	 * Big-endian, most significant byte first: 0x01020304 is written as 01 02 03 04; writeLong
	 * does the same over 8 bytes.
	 */
	private void writeInt(int value) throws IOException {
		buffer[0] = (byte) (value >> 24);
		buffer[1] = (byte) (value >> 16);
		buffer[2] = (byte) (value >>  8);
		buffer[3] = (byte) (value >>  0);
		out.write(buffer, 0, Integer.SIZE / Byte.SIZE);
	}

	private void writeLong(long value) throws IOException {
		buffer[0] = (byte) (value >> 56);
		buffer[1] = (byte) (value >> 48);
		buffer[2] = (byte) (value >> 40);
		buffer[3] = (byte) (value >> 32);
		buffer[4] = (byte) (value >> 24);
		buffer[5] = (byte) (value >> 16);
		buffer[6] = (byte) (value >>  8);
		buffer[7] = (byte) (value >>  0);
		out.write(buffer, 0, Long.SIZE / Byte.SIZE);
	}

	/**
	 * Writes utf8Length as a varint, then encodes the chars one at a time. U+0001..U+007F take 1
	 * byte; U+0000 and U+0080..U+07FF take 2; higher values take 3, and each surrogate half gets
	 * its own 3-byte sequence. Example: U+00E9 becomes C3 A9.
	 */
	private void prefixedStringSize(final String string) throws IOException {
		writeVarInt(utf8Length(string));
		final byte[] buffer = this.buffer;
		final int n = string.length();
		int size = 0;
		for (int i = 0; i < n; ++i) {
			// Flush while at least 3 bytes are still free, the most that one char can need.
			if (size >= buffer.length - 3) {
				out.write(buffer, 0, size);
				size = 0;
			}
			final char ch = string.charAt(i);
			if ((ch > 0x0000) && (ch < 0x0080))
				buffer[size++] = (byte) ch;
			else if (0x07FF < ch) {
				buffer[size++] = (byte) (0xE0 | ((ch >> 12) & 0x0F));
				buffer[size++] = (byte) (0x80 | ((ch >>  6) & 0x3F));
				buffer[size++] = (byte) (0x80 | ((ch >>  0) & 0x3F));
			} else {
				buffer[size++] = (byte) (0xC0 | ((ch >> 6) & 0x1F));
				buffer[size++] = (byte) (0x80 | ((ch >> 0) & 0x3F));
			}
		}
		out.write(buffer, 0, size);
	}

	/**
	 * Returns the sizeMap index just past the last bag this call consumed; nested bags and bag
	 * arrays pass offset on through recursion.
	 */
	private int writeBundleEntries(final PropertyBag bundle, final int[] sizeMap, int offset) throws IOException {
		writeVarInt(sizeMap[offset]);
		writeVarInt(bundle.size());
		// index of the next nested bundle's precomputed size
		offset++;
		for (final Map.Entry<String, Object> entry : bundle.entries()) {
			prefixedStringSize(entry.getKey());
			final Object object = entry.getValue();
			// Tags 0..8 mark the scalar kinds, String and PropertyBag; tags 100..108 mark arrays
			// of the same kinds in the same order. A null value matches no branch and ends in
			// IllegalArgumentException.
			if (object instanceof Boolean) {
				out.write(0);
				out.write((((Boolean) object).booleanValue()) ? 1 : 0);
			} else if (object instanceof Byte) {
				out.write(1);
				out.write(((Byte) object).byteValue());
			} else if (object instanceof Short) {
				out.write(2);
				final short value = ((Short) object).shortValue();
				buffer[0] = (byte) (value >> 8);
				buffer[1] = (byte) (value >> 0);
				out.write(buffer, 0, Short.SIZE / Byte.SIZE);
			} else if (object instanceof Integer) {
				out.write(3);
				writeInt(((Integer) object).intValue());
			} else if (object instanceof Long) {
				out.write(4);
				writeLong(((Long) object).longValue());
			} else if (object instanceof Float) {
				out.write(5);
				writeInt(Float.floatToIntBits(((Float) object).floatValue()));
			} else if (object instanceof Double) {
				out.write(6);
				writeLong(Double.doubleToLongBits(((Double) object).doubleValue()));
			} else if (object instanceof String) {
				out.write(7);
				prefixedStringSize((String) object);
			} else if (object instanceof PropertyBag) {
				out.write(8);
				// The nested bag writes its own size slot and entries and hands back the next free
				// slot index.
				offset = writeBundleEntries((PropertyBag) object, sizeMap, offset);
			} else if (object instanceof boolean[]) {
				// Packs 8 flags per byte, element i going to bit (i & 7). Example:
				// {true,false,true} leaves bitBuffer = 5, which is written as the trailing byte.
				final boolean[] value = (boolean[]) object;
				out.write(100);
				writeVarInt(value.length);
				int bitBuffer = 0;
				int size = 0;
				final int n = value.length;
				for (int i = 0; i < n; ++i) {
					final int shift = i & 0x07;
					if (value[i]) {
						bitBuffer |= (1 << shift);
					}
					if (shift == 0x07) {
						if (size >= buffer.length - 1) {
							out.write(buffer, 0, size);
							size = 0;
						}
						buffer[size++] = (byte) bitBuffer;
						bitBuffer = 0;
					}
				}
				out.write(buffer, 0, size);
				// The partial last byte holds the leftover n mod 8 flags; when n is a multiple of
				// 8, nothing extra is written.
				if ((n & 0x07) != 0) {
					out.write((byte) bitBuffer);
				}
			} else if (object instanceof byte[]) {
				final byte[] value = (byte[]) object;
				out.write(101);
				writeVarInt(value.length);
				out.write(value, 0, value.length);
			} else if (object instanceof short[]) {
				final short[] value = (short[]) object;
				out.write(102);
				writeVarInt(value.length);
				int size = 0;
				for (final short v : value) {
					if (size >= buffer.length - (Short.SIZE / Byte.SIZE)) {
						out.write(buffer, 0, size);
						size = 0;
					}
					buffer[size++] = (byte) (v >> 8);
					buffer[size++] = (byte) (v >> 0);
				}
				out.write(buffer, 0, size);
			} else if (object instanceof int[]) {
				final int[] value = (int[]) object;
				out.write(103);
				writeVarInt(value.length);
				int size = 0;
				for (final int v : value) {
					if (size >= buffer.length - (Integer.SIZE / Byte.SIZE)) {
						out.write(buffer, 0, size);
						size = 0;
					}
					buffer[size++] = (byte) (v >> 24);
					buffer[size++] = (byte) (v >> 16);
					buffer[size++] = (byte) (v >>  8);
					buffer[size++] = (byte) (v >>  0);
				}
				out.write(buffer, 0, size);
			} else if (object instanceof long[]) {
				final long[] value = (long[]) object;
				out.write(104);
				writeVarInt(value.length);
				int size = 0;
				for (final long v : value) {
					if (size >= buffer.length - (Long.SIZE / Byte.SIZE)) {
						out.write(buffer, 0, size);
						size = 0;
					}
					buffer[size++] = (byte) (v >> 56);
					buffer[size++] = (byte) (v >> 48);
					buffer[size++] = (byte) (v >> 40);
					buffer[size++] = (byte) (v >> 32);
					buffer[size++] = (byte) (v >> 24);
					buffer[size++] = (byte) (v >> 16);
					buffer[size++] = (byte) (v >>  8);
					buffer[size++] = (byte) (v >>  0);
				}
				out.write(buffer, 0, size);
			} else if (object instanceof float[]) {
				final float[] value = (float[]) object;
				out.write(105);
				writeVarInt(value.length);
				// Floats and doubles go through writeInt and writeLong one element at a time, so
				// each element is a separate stream write.
				for (final float v : value) {
					writeInt(Float.floatToIntBits(v));
				}
			} else if (object instanceof double[]) {
				final double[] value = (double[]) object;
				out.write(106);
				writeVarInt(value.length);
				for (final double v : value) {
					writeLong(Double.doubleToLongBits(v));
				}
			} else if (object instanceof String[]) {
				final String[] value = (String[]) object;
				out.write(107);
				writeVarInt(value.length);
				for (final String v : value) {
					prefixedStringSize(v);
				}
			} else if (object instanceof PropertyBag[]) {
				final PropertyBag[] value = (PropertyBag[]) object;
				out.write(108);
				writeVarInt(value.length);
				for (final PropertyBag v : value) {
					offset = writeBundleEntries(v, sizeMap, offset);
				}
			} else
				throw new IllegalArgumentException();
		}
		// The caller continues from this index, so sibling bags read the slots that follow.
		return offset;
	}

	@Override
	public final void writeRecord(final PropertyBag bundle) throws IOException {
		// The returned slot count sizes the array, and computeSize fills it before any byte is
		// written.
		final int n = countNestedMaps(bundle);
		final int[] sizeMap = new int[n];
		computeSize(bundle, sizeMap, new int[1]);
		// A mismatch means sizing and writing visited a different number of bags.
		if (writeBundleEntries(bundle, sizeMap, 0) != n)
			throw new IllegalStateException();
	}

	@Override
	public final void writeTable(final RecordSet recordSet) throws IOException {
		// Layout: a varint record count, then each record's name and record. The stream is flushed
		// between records but not after the last one; flush() covers that.
		final int n = recordSet.size();
		writeVarInt(n);
		for (int i = 0; i < n; ++i) {
			prefixedStringSize(recordSet.nameAt(i));
			writeRecord(recordSet.valueAt(i));
			if (i < n-1) {
				out.flush();
			}
		}
	}

	@Override
	public final void flush() throws IOException {
		out.flush();
	}
}
