package com.carrotsearch.naviexpert.cityhints;

import com.welrira.utils.StringUtils;

import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * UTF-8 related methods for parsing UTF-8 encoded byte sequences.
 * 
 */
final class UTF8Utils {
	private UTF8Utils() {}

	final static byte[] bytesFromUTF8;
	final static int[] offsetsFromUTF8;

	static {
		bytesFromUTF8 = new byte[256];
		/* Table for UTF-8 */
		Arrays.fill(bytesFromUTF8, 0x80, 0xC0, (byte) -1);
		Arrays.fill(bytesFromUTF8, 0xC0, 0xE0, (byte) 1);
		Arrays.fill(bytesFromUTF8, 0xE0, 0xF0, (byte) 2);
		Arrays.fill(bytesFromUTF8, 0xF0, 0xF8, (byte) 3);
		Arrays.fill(bytesFromUTF8, 0xF8, 0xFC, (byte) 4);
		// Lead bytes from 0xF8 upward belong to the older 5- and 6-byte forms. Continuation bytes
		// 0x80 to 0xBF map to -1.
		Arrays.fill(bytesFromUTF8, 0xFC, 0x100, (byte) 5);

		// Each entry is subtracted after the bytes are summed with 6-bit shifts. It removes the
		// lead and continuation marker bits for sequences of 1 to 6 bytes in total.
		offsetsFromUTF8 = new int[] {
				0,
				12416,
				925824,
				63447168,
				-100130688,
				-2113396608,
		};
	}

	/**
	 * Parse a short from ASCII bytes.
	 */
	public static short parseShort(byte[] buffer, int start, int end) {
		int value = 0;
		while (start < end) {
			// Digits are not checked, and values beyond the short range wrap when cast.
			value = (value * 10) + buffer[start++] - '0';
		}
		return (short) value;
	}

	/**
	 * Compare two byte sequences in UTF-8 
	 */
	public static int compareUTF8(byte [] b1, int n1, byte [] b2, int n2) {
		int v1, v2;
		int lim = n1 < n2 ? n1 : n2;
		for (int i = 0; i < lim; i++) {
			// Bytes are compared as signed values, so bytes from 0x80 up sort before ASCII. When
			// one sequence is a prefix of the other, the shorter sorts first.
			v1 = b1[i];
			v2 = b2[i];
			if (v1 != v2) {
				return v1 - v2;
			}
		}
		return n1 - n2;
	}

	/**
	 * Return UTF-8 byte sequence from a string.
	 */
	public final static byte [] getUTF8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage()); 
		}
	}

	/**
	 * Return a string from a sequence of UTF-8 bytes.
	 */
	public final static String getStringFromUTF8(byte [] utf8, int i, int n) {
		try {
			// Decoded as modified UTF-8, which can differ from the standard UTF-8 used by getUTF8.
			return StringUtils.decodeModifiedUtf8(utf8, i, n);
		} catch (UTFDataFormatException e) {
			throw new RuntimeException(e.getMessage()); 
		}
	}

	/**
	 * Find last occurrence of b in the byte sequence, decrementing by one the start index.
	 */
	public static int lastIndexOf(byte [] buffer, int start, byte b) {
		while (--start >= 0 && buffer[start] != b);
		// Returns -1 if b is not found before index 0.
		return start;
	}

	/**
	 * Convert byte sequence encoded in UTF-8 to Unicode points.
	 */
	public static int [] utf8ToCodePoints(byte [] utf8, int len) {
		// Sized by the array length and not by len; one code point per byte is the upper bound.
		int [] codes = new int [utf8.length];
		int c = 0;
		int i = 0;
		
		while (i < len) {
			int ch = 0;
			
			int extraByte = bytesFromUTF8[(int) utf8[i] & 0xFF];
			if (extraByte < 0) {
				// A stray continuation byte stops decoding, and the points decoded so far are
				// returned.
				break;
			}

				// The fall-through is deliberate: each case consumes one byte and shifts, for
				// extraByte + 1 bytes in total. Truncated input can read past len.
				switch (extraByte) {
				case 5:
					ch = (ch + (utf8[i++] & 0xff)) << 6;
				case 4:
					ch = (ch + (utf8[i++] & 0xff)) << 6;
				case 3:
					ch = (ch + (utf8[i++] & 0xff)) << 6;
				case 2:
					ch = (ch + (utf8[i++] & 0xff)) << 6;
				case 1:
					ch = (ch + (utf8[i++] & 0xff)) << 6;
				case 0:
					ch = ch + (utf8[i++] & 0xff);
				}
				codes[c++] = ch - offsetsFromUTF8[extraByte];
		}
		return Arrays.copyOf(codes, c);
}
}
