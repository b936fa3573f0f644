/*
 * Reads and writes big-endian primitives, length-prefixed arrays and strings over plain streams,
 * plus a 7-bit variable-length integer code for compact byte arrays. Array writers emit a 4-byte
 * int count, or a 2-byte short count for strings, then each element through the matching
 * single-value writer. Each table reader reverses that, rejecting negative counts and calling
 * MemoryGuard.check before allocating. Strings use a modified UTF-8 form whose length prefix
 * counts encoded bytes, so a writer and its reader must agree on the prefix type.
 */
package com.pellevio.io;

import com.welrira.util.MemoryGuard;
import com.welrira.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

public final class IOUtil {

	private static final int INTERNAL_BUFFER_SIZE = 1024;

	private IOUtil() {
	}

	/**
	 * Stops a corrupt or truncated count from reaching array allocation, where a negative size
	 * would throw NegativeArraySizeException.
	 */
	private static void checkCount(int count) throws IOException {
		if (count < 0) {
			throw new IOException("Invalid table size: " + count);
		}
	}

	public static long[] readLongTable(InputStream is) throws IOException {
		int count = readInt(is);
		checkCount(count);
		MemoryGuard.check();
		long[] tab = new long[count];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = readLong(is);
		}
		return tab;
	}

	public static void saveLongTable(long[] table, OutputStream os) throws IOException {
		writeInt(os, table.length);
		for (int i = 0; i < table.length; i++) {
			writeLong(os, table[i]);
		}
	}

	public static int[] readIntTable(InputStream is) throws IOException {
		int count = readInt(is);
		checkCount(count);
		MemoryGuard.check();
		int[] tab = new int[count];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = readInt(is);
		}
		return tab;
	}

	public static void saveIntTable(int[] table, OutputStream os) throws IOException {
		writeInt(os, table.length);
		for (int i = 0; i < table.length; i++) {
			writeInt(os, table[i]);
		}
	}

	public static void saveShortTable(short[] table, OutputStream os) throws IOException {
		writeInt(os, table.length);
		for (int i = 0; i < table.length; i++) {
			writeShort(os, table[i]);
		}
	}

	public static short[] readShortTable(InputStream is) throws IOException {
		int count = readInt(is);
		checkCount(count);
		MemoryGuard.check();
		short[] tab = new short[count];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = readShort(is);
		}
		return tab;
	}

	public static void saveByteTable(byte[] table, OutputStream os) throws IOException {
		writeInt(os, table.length);
		// Empty arrays skip the write call; readByteTable mirrors this on reading.
		if (table.length > 0)
			os.write(table);
	}

	public static byte[] readByteTable(InputStream is) throws IOException {
		int count = readInt(is);
		checkCount(count);
		MemoryGuard.check();
		byte[] tab = new byte[count];
		if (count > 0)
			readFully(is, tab, tab.length);
		return tab;
	}

	public static void saveBooleanTable(boolean[] table, OutputStream os) throws IOException {
		writeInt(os, table.length);
		for (int i = 0; i < table.length; i++) {
			writeBoolean(os, table[i]);
		}
	}

	public static boolean[] readBooleanTable(InputStream is) throws IOException {
		int count = readInt(is);
		checkCount(count);
		MemoryGuard.check();
		boolean[] tab = new boolean[count];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = readBoolean(is);
		}
		return tab;
	}

	public static String[] readStringTable(InputStream is) throws IOException {
		// String tables carry a 2-byte count, unlike the 4-byte counts of the other tables, so
		// this method and saveStringTable must stay paired.
		short count = readShort(is);
		checkCount(count);
		MemoryGuard.check();
		String[] tab = new String[count];
		for (int i = 0; i < tab.length; i++) {
			tab[i] = readUTF(is);
		}
		return tab;
	}

	public static void saveStringTable(String[] table, OutputStream os) throws IOException {
		writeShort(os, (short) table.length);
		for (int i = 0; i < table.length; i++) {
			writeUTF(os, table[i]);
		}
	}

	/**
	 * Copies until the source signals end of stream; neither stream is flushed or closed here.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte b[] = new byte[INTERNAL_BUFFER_SIZE];
		int read;
		while ((read = is.read(b)) != -1) {
			os.write(b, 0, read);
		}
	}

	public static void readFully(InputStream is, byte[] b, int off, int len) throws IOException {
		// Loops because one read may return fewer bytes than asked. End of stream before len bytes
		// arrive throws EOFException, and a len of 0 reads nothing.
		while (len > 0) {
			int read = is.read(b, off, len);
			if (read != -1) {
				len -= read;
				off += read;
			} else {
				throw new EOFException();
			}
		}
	}

	public static void readFully(InputStream is, byte[] b, int len) throws IOException {
		readFully(is, b, 0, len);
	}

	public static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		while (true) {
			int read = is.read(buffer, 0, buffer.length);
			if (read == -1) {
				break;
			} else {
				result.write(buffer, 0, read);
				// Memory is checked after each appended chunk of up to 1024 bytes.
				MemoryGuard.check();
			}
		}
		return result.toByteArray();
	}

	public static void skipExactly(InputStream is, int bytes) throws IOException {
		while (bytes > 0) {
			long skipped = is.skip(bytes);
			// A skip of 0 is treated as end of stream, so this throws instead of looping forever.
			if (skipped == 0) {
				//nie mozna dalej skipowac, zapewne koniec strumienia
				throw new IOException();
			} else {
				bytes -= skipped;
			}
		}
	}

	public static final int readInt(InputStream is) throws IOException {
		int i0 = is.read();
		int i1 = is.read();
		int i2 = is.read();
		int i3 = is.read();
		// OR-ing the four results is negative only if some read returned -1, so one test detects
		// end of stream. Bytes combine big-endian: 00 00 01 02 gives 258.
		if ((i0 | i1 | i2 | i3) < 0)
			throw new EOFException();
		final int io0 = i0 << 8 | i1;
		final int io1 = io0 << 8 | i2;
		return io1 << 8 | i3;
	}

	public static final void writeInt(OutputStream os, int v) throws IOException {
		os.write((v >>> 24) & 0xFF);
		os.write((v >>> 16) & 0xFF);
		os.write((v >>> 8) & 0xFF);
		os.write((v) & 0xFF);
	}

	public static final float readFloat(InputStream is) throws IOException {
		return Float.intBitsToFloat(readInt(is));
	}

	public static final void writeFloat(OutputStream os, float v) throws IOException {
		int i = Float.floatToIntBits(v);
		writeInt(os, i);
	}

	public static byte[] convertIntToByteArray(int toConvert) {
		return new byte[] { (byte) ((toConvert >>> 24) & 0xFF), (byte) ((toConvert >>> 16) & 0xFF),
				(byte) ((toConvert >>> 8) & 0xFF), (byte) ((toConvert) & 0xFF) };
	}

	public static int convertByteArrayToInt(byte test[]) {
		// Only the first byte is left sign-extended, since it fills the top bits. The others are
		// masked so their sign bits do not spill into higher bytes.
		return (test[0] << 24) | ((test[1] & 0xFF) << 16) | ((test[2] & 0xFF) << 8) | (test[3] & 0xFF);
	}

	public static short readShort(InputStream is) throws IOException {
		int i0 = is.read();
		int i1 = is.read();
		if ((i0 | i1) < 0)
			throw new EOFException();
		return (short) (i0 << 8 | i1);
	}

	public static void writeShort(OutputStream os, short v) throws IOException {
		os.write((v >>> 8) & 0xFF);
		os.write((v) & 0xFF);
	}

	public static void writeByte(OutputStream os, byte v) throws IOException {
		os.write((v) & 0xFF);
	}

	public static boolean readBoolean(InputStream is) throws IOException {
		int ch = is.read();
		if (ch == -1)
			throw new EOFException();
		return ch != 0;
	}

	public static void writeBoolean(OutputStream os, boolean value) throws IOException {
		os.write(value ? 1 : 0);
	}

	public static String readUTF(InputStream is) throws IOException {
		// Length prefix is the number of encoded bytes
		int utfLength = (is.read() << 8) | (is.read());
		// A -1 from either prefix read makes the combined value negative, which is how end of
		// stream is detected. Otherwise the length is 0..65535.
		if (utfLength < 0) {
			throw new EOFException();
		}
		MemoryGuard.check();

		byte[] encoded = new byte[utfLength];
		int off = 0;
		while (utfLength > 0) {
			int read = is.read(encoded, off, utfLength);
			if (read != -1) {
				utfLength -= read;
				off += read;
			} else {
				throw new EOFException();
			}
		}
		return StringUtils.decodeModifiedUtf8(encoded, 0, encoded.length);
	}

	public static void writeUTF(OutputStream os, String v) throws IOException {
		int utflen = getUTF8Length(v);

		// The 2-byte prefix holds at most 65535 encoded bytes, and a longer string fails before
		// anything is written.
		if (utflen > 65535)
			throw new UTFDataFormatException();

		writeShort(os, (short) utflen);
		writeUTFBytes(v, os);
	}

	public static byte readByte(InputStream is) throws IOException {
		int ch = is.read();
		if (ch == -1)
			throw new EOFException();
		return (byte) (ch);
	}

	public static long readLong(InputStream is) throws IOException {
		// The low half is masked to unsigned so that its sign bit does not subtract from the high
		// half in the addition.
		return ((long) (readInt(is)) << 32) + (readInt(is) & 0xFFFFFFFFL);
	}

	public static void writeLong(OutputStream os, long v) throws IOException {
		writeInt(os, (int) (v >>> 32));
		writeInt(os, (int) v);

	}

	public static char readChar(InputStream is) throws IOException {
		int ch1 = is.read();
		int ch2 = is.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (char) ((ch1 << 8) + (ch2 << 0));
	}

	public static void writeChar(OutputStream os, int v) throws IOException {
		os.write((v >> 8) & 0xFF);
		os.write((v >> 0) & 0xFF);
	}

	public static char[] readCharTable(InputStream is) throws IOException {
		int size = readInt(is);
		checkCount(size);
		MemoryGuard.check();

		char[] result = new char[size];
		for (int i = 0; i < size; i++) {
			result[i] = readChar(is);
		}
		return result;
	}

	public static void saveCharTable(char[] table, OutputStream os) throws IOException {
		writeInt(os, table.length);
		for (int i = 0; i < table.length; i++) {
			writeChar(os, table[i]);
		}
	}

	// 7 bits per byte, least significant group first; high bit marks continuation
	public static int decodeValue(byte[] bytes, int[] position) {
		// position is a one-element in/out cursor advanced past every byte consumed. Bytes 0xAC
		// 0x02 give 0x2C + (2 << 7) = 300 and move position by 2, and running past the array
		// throws ArrayIndexOutOfBoundsException.
		int value = 0;
		for (int offset = 0;; offset += 7) {
			byte b = bytes[position[0]++];
			value |= ((b & 0x7F) << offset);
			if ((b & 0x80) == 0) {
				break;
			}
		}
		return value;
	}

	public static int decodeValue(ByteArrayInputStream bytes) {
		int value = 0;
		for (int offset = 0;; offset += 7) {
			int input = bytes.read();
			// Unlike the array version, end of input returns -1 instead of throwing, and
			// decodeString(ByteArrayInputStream) relies on that negative result.
			if (input == -1) {
				return -1;
			}
			value |= ((input & 0x7F) << offset);
			if ((input & 0x80) == 0) {
				break;
			}
		}
		return value;
	}

	public static long decodeLongValue(ByteArrayInputStream bytes) {
		long value = 0;
		for (int offset = 0;; offset += 7) {
			int input = bytes.read();
			if (input == -1) {
				return -1;
			}
			// The 0x7FL mask keeps the shift in long arithmetic, so groups past 32 bits survive.
			value |= ((input & 0x7FL) << offset);
			if ((input & 0x80) == 0) {
				break;
			}
		}
		return value;
	}

	public static int decodeValue(InputStream is) throws IOException {
		int value = 0;
		for (int offset = 0;; offset += 7) {
			int b = is.read();
			if (b == -1) {
				// This stream version throws EOFException instead of returning -1.
				throw new EOFException();
			}
			value |= ((b & 0x7F) << offset);
			if ((b & 0x80) != 0x80) {
				break;
			}
		}
		return value;
	}

	public static int encodeValue(byte[] bytes, int pos, int value) {
		// Only non-negative values are accepted.
		if (value < 0)
			throw new IllegalArgumentException();
		do {
			int b = value & 0x7F;
			value >>= 7;
			// The continuation bit is set while bits remain, so 300 writes 0xAC then 0x02. The
			// return value is the index after the last byte, and the caller must size the array
			// (getEncodedLength gives the count).
			bytes[pos++] = (byte) (b | ((value > 0) ? 0x80 : 0));
		} while (value > 0);
		return pos;
	}

	public static void encodeValue(ByteArrayOutputStream bytes, int value) {
		if (value < 0)
			throw new IllegalArgumentException();
		do {
			int b = value & 0x7F;
			value >>= 7;
			bytes.write(b | ((value > 0) ? 0x80 : 0));
		} while (value > 0);
	}

	public static void encodeValue(ByteArrayOutputStream bytes, long value) {
		if (value < 0)
			throw new IllegalArgumentException();
		do {
			int b = (int) (value & 0x7F);
			value >>= 7;
			bytes.write(b | ((value > 0) ? 0x80 : 0));
		} while (value > 0);
	}

	public static void encodeValue(OutputStream stream, int value) throws IOException {
		if (value < 0)
			throw new IllegalArgumentException();
		do {
			int b = value & 0x7F;
			value >>= 7;
			stream.write(b | ((value > 0) ? 0x80 : 0));
		} while (value > 0);
	}

	public static int getEncodedLength(int value) {
		if (value < 0)
			throw new IllegalArgumentException();
		int result = 0;
		// Counts one byte per started 7-bit group, and 0 still takes one byte: 127 needs 1 byte
		// and 128 needs 2.
		do {
			value >>= 7;
			result++;
		} while (value > 0);
		return result;
	}

	public static void encodeString(ByteArrayOutputStream dataStream, String value) {
		// A null string is written as empty, and the declared IOException is rethrown as a
		// RuntimeException.
		if (value == null) {
			value = "";
		}
		try {
			encodeValue(dataStream, getUTF8Length(value));
			writeUTFBytes(value, dataStream);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decodeString(byte[] bytes, int[] pposition) {
		try {

			int length = decodeValue(bytes, pposition);
			// The length is checked against the bytes left after the prefix before decoding, and
			// pposition moves past the string only on success.
			if (length < 0 || length > bytes.length - pposition[0]) {
				throw new IllegalArgumentException("Invalid string length: " + length);
			}
			MemoryGuard.check();
			String result = new String(bytes, pposition[0], length, "UTF-8");
			pposition[0] = pposition[0] + length;
			return result;
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public static String decodeString(ByteArrayInputStream in) throws IOException {
		int strlen = decodeValue(in);
		// On a ByteArrayInputStream, available() is the exact remaining count, so an unsatisfiable
		// length fails before allocation, and so does the -1 returned at end of input.
		if (strlen < 0 || strlen > in.available()) {
			throw new EOFException();
		}
		MemoryGuard.check();

		byte[] str = new byte[strlen];
		readFully(in, str, strlen);
		return StringUtils.decodeModifiedUtf8(str, 0, str.length);
	}

	static void writeUTFBytes(String v, OutputStream os) throws IOException {
		int strlen = v.length();
		int c;

		/* use charAt instead of copying String to char array */
		for (int i = 0; i < strlen; i++) {
			c = v.charAt(i);
			// Char 0 falls through to the two-byte branch (0xC0 0x80) instead of a zero byte, and
			// chars above 0x07FF take three bytes. Surrogate pairs are encoded one char at a time.
			if ((c >= 0x0001) && (c <= 0x007F)) {
				os.write(c);
			} else if (c > 0x07FF) {
				os.write(0xE0 | ((c >> 12) & 0x0F));
				os.write(0x80 | ((c >> 6) & 0x3F));
				os.write(0x80 | ((c >> 0) & 0x3F));
			} else {
				os.write(0xC0 | ((c >> 6) & 0x1F));
				os.write(0x80 | (((c) >> 0) & 0x3F));
			}
		}
	}

	public static int getUTF8Length(String value) {
		int result = 0;

		/* use charAt instead of copying String to char array */
		int length = value.length();

		// Each char counts one byte, plus one more for 0 or anything above 0x7F and another above
		// 0x7FF, matching writeUTFBytes. 'a', U+00E9 and U+20AC give 3 + 1 + 2 = 6.
		for (int i = 0; i < length; i++) {
			int character = value.charAt(i);
			if ((character > 0x007F) || (character == 0))
				result++;

			if (character > 0x07FF)
				result++;
		}
		result += length;
		return result;
	}

	public static byte[] getBytesFromFile(InputStream is) throws IOException {
		// Reads the stream to its end in memory, like readFully(InputStream) but without the
		// MemoryGuard checks.
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = is.read(buffer)) != -1) {
			ous.write(buffer, 0, read);
		}
		return ous.toByteArray();

	}

}
