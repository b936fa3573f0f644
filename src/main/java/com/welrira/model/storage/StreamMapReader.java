/*
 * Parses the format MapWriter produces from an InputStream, rebuilding PropertyBag trees. readMap
 * reads a map's length prefix, wraps the stream in an anonymous substream that stops at that many
 * bytes, and parses entries through a nested reader over that substream; nested maps repeat this
 * on the nested stream, so each level is bounded by its parent. Nested readers are bounded, so
 * declared array and map lengths are checked against the bytes left before allocating. readInto
 * reads a count of key and map pairs and hands each to the visitor.
 */
package com.welrira.model.storage;

import com.welrira.utils.StringInterner;
import com.welrira.utils.StringUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class StreamMapReader implements RecordReader {
	final InputStream input;

	private final StringInterner decoder;

	/**
	 * True only for readers over a map substream, whose available() reports the bytes left in that
	 * map.
	 */
	private final boolean bounded;
	
	public StreamMapReader(InputStream input, StringInterner decoder) {
		this(input, decoder, false);
	}

	private StreamMapReader(InputStream input, StringInterner decoder, boolean bounded) {
		this.input = input;
		this.decoder = decoder;
		this.bounded = bounded;
	}

	private int readLength(int bitsPerElement) throws IOException {
		int length = this.readVarInt();
		// Rejects a length whose payload would need more bytes than remain, computed in long to
		// avoid overflow; 10 ints need (10*32+7)>>3 = 40 bytes. Strings and maps pass 8 as a lower
		// bound of one byte each.
		if (length < 0 || (this.bounded && (((long) length * bitsPerElement + 7) >> 3) > this.input.available()))
			throw new IOException("L:" + length);
		return length;
	}

	private byte[] readBytes(int len) throws IOException {
		if (len < 0)
			throw new IOException("L:" + len);
		// Starts with at most 8192 bytes and doubles as data actually arrives, so a large declared
		// length costs memory only as input backs it; for 20000 the buffer grows 8192, 16384,
		// 20000.
		byte[] b = new byte[Math.min(len, 8192)];
		for (int offset = 0, read; offset < len; offset += read) {
			if (offset == b.length) {
				byte[] grown = new byte[(int) Math.min(len, 2L * b.length)];
				System.arraycopy(b, 0, grown, 0, offset);
				b = grown;
			}
			// read may return fewer bytes than asked, so the loop continues until len bytes are
			// in.
			if ((read = this.input.read(b, offset, b.length - offset)) == -1)
				throw new EOFException();
		}
		return b;
	}

	private int readVarInt() throws IOException {
		int n = 0, shift = 0, value;

		// Least significant 7-bit group first; a byte without the high bit ends the number, and
		// end of stream before it throws EOFException.
		while ((value = this.input.read()) != -1) {
			n |= (value & 0x7f) << shift;
			shift += 7;
			if ((value & 0x80) != 0x80)
				return n;
		}

		throw new EOFException();
	}

	private byte readByte() throws IOException {
		int n = this.input.read();
		if (n == -1)
			throw new EOFException();
		return (byte) n;
	}

	private short readShort() throws IOException {
		int ch1 = this.input.read();
		int ch2 = this.input.read();
		// ORing the two results is negative if either read returned -1.
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (short) ((ch1 << 8) | ch2);
	}

	private int readInt() throws IOException {
		int ch1 = this.input.read();
		int ch2 = this.input.read();
		int ch3 = this.input.read();
		int ch4 = this.input.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		return ((((ch1 << 8) | ch2) << 8) | ch3) << 8 | ch4;
	}

	private long readLong() throws IOException {
		// Java evaluates the left operand first, so the high int is read first; the mask stops
		// sign extension of the low half.
		return ((long) this.readInt() << 32) | (this.readInt() & 0xffffffffL);
	}

	private String readString() throws IOException {
		byte[] b = this.readBytes(this.readVarInt());
		String str = StringUtils.decodeModifiedUtf8(b, 0, b.length);
		return this.decoder != null ? this.decoder.intern(str) : str;
	}

	@Override
	public final PropertyBag readMap() throws IOException {
		final int length = readVarInt();
		// Unbounded top-level readers take the prefix as given; inside a map it must fit in what
		// remains of the parent.
		if (length < 0 || (this.bounded && length > this.input.available()))
			throw new IOException("L:" + length);
		// Limits reading to the map's length prefix; closing skips whatever was not consumed.
		InputStream substream = new InputStream() {
			private int consumed;
			private volatile boolean closed;
			
			@Override
			public final int read() throws IOException {
				int result = -1;
				// Past the map's length this returns -1 as end of stream; a short underlying
				// stream inside the map is an EOFException instead.
				if (this.consumed < length) {
					if (this.closed)
						throw new IOException();
					if ((result = input.read()) == -1)
						throw new EOFException();
					++this.consumed;
				}
				return result;
			}

			@Override
			public final int read(byte[] b, int off, int len) throws IOException {
				if ((off | len | (off + len) | (b.length - (off + len))) < 0)
					throw new IndexOutOfBoundsException();
				if (this.closed)
					throw new IOException();
				if (len == 0)
					return 0;
				// Never reads past the map's end; once length bytes are consumed it reports end of
				// stream with -1.
				int limited = Math.min(length - this.consumed, len);
				if (limited > 0) {
					int result = input.read(b, off, limited);
					if (result == -1)
						throw new EOFException();
					this.consumed += result;
					return result;
				}
				return -1;					
			}

			@Override
			public final int available() throws IOException {
				return length - this.consumed;
			}

			@Override
			public final long skip(long n) throws IOException {
				if (this.consumed < length) {
					if (this.closed)
						throw new IOException();
					long result = input.skip(Math.min(length - this.consumed, n));
					if (result > 0)
						this.consumed += result;
					return result;
				}
				return 0;
			}

			@Override
			public final void close() throws IOException {
				// Skips whatever the parsing left unread so the parent stream sits right after
				// this map; after close the substream reads as exhausted.
				for (long remaining = length - this.consumed, skipped; remaining > 0; remaining -= skipped)
					if ((skipped = this.skip(remaining)) <= 0)
						break;
				this.closed = true;
				this.consumed = length;
			}
		};
		try {
			// The nested reader shares the interner and is bounded by the substream.
			final StreamMapReader reader = new StreamMapReader(substream, this.decoder, true);
			final PropertyBag map = new PropertyBag();
			for (int i = 0, n = reader.readVarInt(); i < n; ++i) {
				final String key = reader.readString();
				final byte dct = reader.readByte();
				final Object value;
				switch (dct) {
				case 0x00:
					// Reads the raw byte so only 0 and 1 are accepted; any other value is
					// malformed.
					int ch = reader.input.read();
					if (ch == -1)
						throw new EOFException();
					else if (ch == 0)
						value = new Boolean(false);
					else if (ch == 1)
						value = new Boolean(true);
					else
						throw new IOException("B:" + ch);
					break;
				case 0x01:
					value = new Byte(reader.readByte());
					break;
				case 0x02:
					value = new Short(reader.readShort());
					break;
				case 0x03:
					value = new Integer(reader.readInt());
					break;
				case 0x04:
					value = new Long(reader.readLong());
					break;
				case 0x05:
					value = new Float(Float.intBitsToFloat(reader.readInt()));
					break;
				case 0x06:
					value = new Double(Double.longBitsToDouble(reader.readLong()));
					break;
				case 0x07:
					value = reader.readString();
					break;
				case 0x08:
					value = reader.readMap();
					break;
				case 0x64:
					value = reader.readBooleanArray();
					break;
				case 0x65:
					value = reader.readByteArray();
					break;
				case 0x66:
					value = reader.readShortArray();
					break;
				case 0x67:
					value = reader.readIntArray();
					break;
				case 0x68:
					value = reader.readLongArray();
					break;
				case 0x69:
					value = reader.readFloatArray();
					break;
				case 0x6a:
					value = reader.readDoubleArray();
					break;
				case 0x6b:
					value = reader.readStringArray();
					break;
				case 0x6c:
					value = reader.readMapArray();
					break;
				default:
					throw new IOException("dcT:" + dct);
				}
				map.putObject(key, value);
			}
			return map;
		} finally {
			// Runs even when parsing throws, moving the parent stream to the map boundary.
			substream.close();
		}		
	}

	private boolean[] readBooleanArray() throws IOException {
		int length = this.readLength(1);
		boolean[] array = new boolean[length];
		byte value = 0;
		for (int i = 0; i < length; ++i) {
			// Mirrors the writer's packing: a new byte every eight elements, element i from bit i
			// mod 8.
			int bit = i & 7;
			if (bit == 0)
				value = this.readByte();
			array[i] = (value & (1 << bit)) != 0;
		}
		return array;
	}

	private byte[] readByteArray() throws IOException {
		return this.readBytes(this.readLength(8));
	}

	private short[] readShortArray() throws IOException {
		int length = this.readLength(16);
		short[] array = new short[length];
		for (int i = 0; i < length; ++i)
			array[i] = this.readShort();
		return array;
	}

	private int[] readIntArray() throws IOException {
		int length = this.readLength(32);
		int[] array = new int[length];
		for (int i = 0; i < length; ++i)
			array[i] = this.readInt();
		return array;
	}

	private long[] readLongArray() throws IOException {
		int length = this.readLength(64);
		long[] array = new long[length];
		for (int i = 0; i < length; ++i)
			array[i] = this.readLong();
		return array;
	}

	private float[] readFloatArray() throws IOException {
		int length = this.readLength(32);
		float[] array = new float[length];
		for (int i = 0; i < length; ++i)
			array[i] = Float.intBitsToFloat(this.readInt());
		return array;
	}

	private double[] readDoubleArray() throws IOException {
		int length = this.readLength(64);
		double[] array = new double[length];
		for (int i = 0; i < length; ++i)
			array[i] = Double.longBitsToDouble(this.readLong());
		return array;
	}

	private String[] readStringArray() throws IOException {
		String[] array = new String[this.readLength(8)];
		for (int i = 0; i < array.length; ++i)
			array[i] = this.readString();
		return array;
	}

	private PropertyBag[] readMapArray() throws IOException {
		int length = this.readLength(8);
		PropertyBag[] maps = new PropertyBag[length];
		for (int i = 0; i < length; ++i)
			maps[i] = this.readMap();
		return maps;
	}

	@Override
	public final void readInto(RecordSet.RecordVisitor visitor) throws IOException {
		// Arguments are evaluated left to right, so each key is read before its map.
		for (int i = 0, n = this.readVarInt(); i < n; ++i)
			visitor.visit(this.readString(), this.readMap());
	}
}
