/*
 * Parses a typed JSON dialect from a Reader into PropertyBag maps, reading nested objects
 * recursively. Each key ends in a two-character suffix that chooses between a single value and an
 * array and names the element type, and the value is parsed to match. At the character level,
 * expectOneOf skips blanks and checks structural characters, while readUntil gathers raw token
 * text into the shared buffer, which takeToken trims and clears. readInto walks a top-level array
 * of one-entry objects and hands each key and its map to a visitor. Bad structure raises
 * JSONSyntaxException and early end of input raises EOFException.
 */
package com.welrira.model.storage;

import com.welrira.utils.StringInterner;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

final class JSONDeserializer implements RecordReader {

	private final StringBuffer buffer;
	private final Reader reader;
	private final StringInterner decoder;
	
	JSONDeserializer(Reader reader) {
		this.reader = reader;
		this.decoder = null;
		this.buffer = new StringBuffer(40);
	}

	/**
	 * Skips every character up to 0x20 (space and control characters), then requires the next one
	 * to be in choice; end of input throws EOFException.
	 */
	private char expectOneOf(String choice) throws IOException {
		char result = 0x20;
		while (result <= 0x20) {
			final int read = this.reader.read();
			if (read < 0)
				throw new EOFException();

			result = (char) read;
		}

		if (choice.indexOf(result) == -1)
			throw new JSONSyntaxException("Expected one of <" + choice + "> (found '" + result + "')");

		return result;
	}
	
	private char readChar() throws IOException {
		final int read = this.reader.read();
		if (read == -1)
			throw new EOFException();

		return (char) read;
	}

	/**
	 * Appends characters to the shared buffer until one in end, which is returned but not
	 * buffered; unlike expectOneOf, it skips nothing.
	 */
	private char readUntil(String end) throws IOException {
		char result = 0;
		for (;;) {
			result = readChar();
			if (end.indexOf(result) != -1) {
				break;
			}
			this.buffer.append(result);
		}

		return result;
	}

	/**
	 * Splits a list body into trimmed tokens; the token before the closing ']' is kept only if
	 * non-empty, so [] gives an empty list and [1, 2] gives 1 and 2.
	 */
	private List<String> readList() throws IOException {
		List<String> result = new ArrayList<String>();
		while (readUntil(",]") != ']') {
			result.add(takeToken());
		}
		final String last = takeToken();
		if (last.length() > 0) {
			result.add(last);
		}

		return result;
	}

	/**
	 * Must follow each readUntil, otherwise the next token is appended to the leftover text.
	 */
	private String takeToken() {
		final String value = buffer.toString().trim();
		buffer.setLength(0);
		return value;
	}

	/**
	 * Returns null when the first non-blank character is one of end, as with ']' for an empty
	 * array, and otherwise requires '{'. Each key ends with '[' for an array or '@' for a single
	 * value, followed by a type letter; these two characters are cut off when storing, so
	 * "speed@F": 1.5 becomes key speed with Float 1.5.
	 */
	private PropertyBag readObjectFrom(final String end) throws IOException {
		PropertyBag result = null;
		if (expectOneOf(end + "{") == '{') {
			result = new PropertyBag();
			// Only the first key may be replaced by '}', which makes {} an empty bag; later keys
			// must start with a quote.
			loop: for (String key = readString("}"); key != null; key = readString("")) {
				expectOneOf(":");
				// Keys shorter than two characters have no room for the suffix and are rejected.
				final int arrayMark = key.length() - 2;
				if (arrayMark < 0) {
					throw new JSONSyntaxException("Invalid key: " + key);
				}

				final int type;
				switch (key.charAt(arrayMark)) {
					case '[':
						type = 1;
						break;
					case '@':
						type = 0;
						break;
					default:
						throw new JSONSyntaxException("Invalid key type: " + key);
				}

				final char valueType = key.charAt(arrayMark + 1);
				Object value;
				char delimiter;

				if (type != 0) {
					expectOneOf("[");
					switch (valueType) {
						case 'b':
							value = readBooleanArray();
							break;
						case 'B':
							value = readByteArray();
							break;
						case 'H':
							value = readShortArray();
							break;
						case 'I':
							value = readIntArray();
							break;
						case 'L':
							value = readLongArray();
							break;
						case 'F':
							value = readFloatArray();
							break;
						case 'D':
							value = readDoubleArray();
							break;
						case 'S':
							value = readStringArray();
							break;
						case 'C':
							value = readObjectArray();
							break;
						default:
							throw new JSONSyntaxException("Invalid value type: " + valueType);
					}

					// After an array value the object must continue with ',' or end with '}'.
					delimiter = expectOneOf(",}");
				}
				else {
					switch (valueType) {
						case 'C':
							value = readObjectFrom("");
							delimiter = expectOneOf(",}");
							break;
						case 'S':
							value = decodeString(readString(""));
							delimiter = expectOneOf(",}");
							break;
						default:
							// Single numbers and booleans are the raw text up to ',' or '}',
							// trimmed and then parsed; a malformed number throws
							// NumberFormatException from the parse call.
							delimiter = readUntil(",}");
							String token = takeToken();
							switch (valueType) {
								case 'b':
									value = new Boolean(parseBoolean(token));
									break;
								case 'B':
									value = new Byte(Byte.parseByte(token));
									break;
								case 'H':
									value = new Short(Short.parseShort(token));
									break;
								case 'I':
									value = new Integer(Integer.parseInt(token));
									break;
								case 'L':
									value = new Long(Long.parseLong(token));
									break;
								case 'F':
									value = new Float(Float.parseFloat(token));
									break;
								case 'D':
									value = new Double(Double.parseDouble(token));
									break;
								default:
									throw new JSONSyntaxException("Invalid value type: " + valueType);
							}
							break;
					}
				}
				
				result.putObject(key.substring(0, arrayMark), value);
				// '}' closes the object; ',' leads to the next key.
				if (delimiter == '}') {
					break loop;
				}
			}
		}

		return result;
	}

	private static boolean parseBoolean(String token) throws JSONSyntaxException {
		final boolean result;
		if ("true".equals(token)) {
			result = true;
		}
		else if ("false".equals(token)) {
			result = false;
		}
		else {
			throw new JSONSyntaxException("Expected true or false");
		}

		return result;
	}

	/**
	 * Returns null when the first non-blank character is in end instead of a quote, which lets
	 * callers detect an empty container. Otherwise it reads to the closing quote and decodes JSON
	 * escapes, where a u escape takes exactly four hex digits as one char.
	 */
	private String readString(String end) throws IOException {
		String result = null;
		if (expectOneOf(end + "\"") == '"') {
			char[] unicode = new char[4];
			StringBuffer line = new StringBuffer();
			for (;;) {
				final char value = readChar();
				if (value == '"') {
					result = line.toString();
					break;
				}
				else if (value == '\\') {
					final char value2 = readChar();
					switch (value2) {
						case '"':
						case '\\':
						case '/':
							line.append(value2);
							break;
						case 'b':
							line.append('\b');
							break;
						case 'f':
							line.append('\f');
							break;
						case 'n':
							line.append('\n');
							break;
						case 'r':
							line.append('\r');
							break;
						case 't':
							line.append('\t');
							break;
						case 'u':
							unicode[0] = readChar();
							unicode[1] = readChar();
							unicode[2] = readChar();
							unicode[3] = readChar();
							line.append((char)Integer.parseInt(new String(unicode), 16));
							break;
						default:
							throw new JSONSyntaxException("Unexpected: \\" + value2);
					}
				}
				else {
					line.append(value);
				}
			}
		}

		return result;
	}

	/**
	 * Reads one object, which must begin with '{'.
	 */
	@Override
	public final PropertyBag readMap() throws IOException {
		return readObjectFrom("");
	}

	private boolean[] readBooleanArray() throws IOException {
		List<String> values = readList();
		boolean[] result = new boolean[values.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = parseBoolean(values.get(i));
		}
		
		return result;
	}

	private byte[] readByteArray() throws IOException {
		List<String> values = readList();
		byte[] result = new byte[values.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = Byte.parseByte(values.get(i));
		}
		
		return result;
	}

	private short[] readShortArray() throws IOException {
		List<String> values = readList();
		short[] result = new short[values.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = Short.parseShort(values.get(i));
		}
		
		return result;
	}

	private int[] readIntArray() throws IOException {
		List<String> values = readList();
		int[] result = new int[values.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = Integer.parseInt(values.get(i));
		}
		
		return result;
	}

	private long[] readLongArray() throws IOException {
		List<String> values = readList();
		long[] result = new long[values.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = Long.parseLong(values.get(i));
		}
		
		return result;
	}

	private float[] readFloatArray() throws IOException {
		List<String> values = readList();
		float[] result = new float[values.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = Float.parseFloat(values.get(i));
		}
		
		return result;
	}

	private double[] readDoubleArray() throws IOException {
		List<String> values = readList();
		double[] result = new double[values.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = Double.parseDouble(values.get(i));
		}
		
		return result;
	}

	/**
	 * Only the first element may be ']', for an empty array; after each string, ',' or ']' must
	 * follow.
	 */
	private String[] readStringArray() throws IOException {
		List<String> result = new ArrayList<String>();
		for (String line = readString("]"); line != null; line = readString("")) {
			result.add(decodeString(line));
			if (expectOneOf(",]") == ']') {
				break;
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Interns through decoder when one is set, otherwise returns the string as is.
	 */
	private String decodeString(String string) {
		return this.decoder != null ? this.decoder.intern(string) : string;
	}

	/**
	 * Same pattern as readStringArray, with ']' accepted only in place of the first object.
	 */
	private PropertyBag[] readObjectArray() throws IOException {
		List<PropertyBag> result = new ArrayList<PropertyBag>();
		for (PropertyBag line = readObjectFrom("]"); line != null; line = readObjectFrom("")) {
			result.add(line);
			if (expectOneOf(",]") == ']') {
				break;
			}
		}
		return result.toArray(new PropertyBag[result.size()]);
	}

	/**
	 * Expects [{"key": {...}}, ...]: each element is a one-entry object whose value is read as a
	 * map and passed with its key to the visitor; [] visits nothing.
	 */
	@Override
	public final void readInto(RecordSet.RecordVisitor visitor) throws IOException {
		expectOneOf("[");
		char begin = expectOneOf("{]");
		while (begin != ']') {
			// After the first record, the ',' read at the end of the loop must be followed by the
			// next '{'.
			if (begin == ',') {
				expectOneOf("{");
			}
			String key = readString("");
			expectOneOf(":");
			PropertyBag bag = readMap();
			expectOneOf("}");
			visitor.visit(key, bag);
			begin = expectOneOf(",]");
		}
	}

	/**
	 * Subclass of IOException, so callers handling read errors also receive syntax errors.
	 */
	public static class JSONSyntaxException extends IOException {
		public JSONSyntaxException() {
		}

		public JSONSyntaxException(String message) {
			super(message);
		}
	}
	
}
