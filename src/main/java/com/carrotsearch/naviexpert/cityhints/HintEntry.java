/*
 * Wraps a UTF-8 dictionary entry and its rank as a hint; ordering puts higher ranks first and
 * breaks ties by byte order.
 */
package com.carrotsearch.naviexpert.cityhints;

final class HintEntry implements IHint, Comparable<HintEntry> {

	byte [] buffer;
	/**
	 * Only the first length bytes of buffer hold the text; the array may be longer.
	 */
	int length;
	
	int rank;
	
	HintEntry(String text, int rank) {
		this.buffer = UTF8Utils.getUTF8(text);
		this.length = buffer.length;
		this.rank = rank;
	}

	HintEntry(byte [] buffer, int length, int rank) {
		this.rank = rank;
		this.buffer = buffer;
		this.length = length;
	}

	@Override
	public final int compareTo(HintEntry r) {
		// Reversed subtraction sorts descending: this.rank 3 against r.rank 5 gives 2, so this
		// sorts after r.
		final int compare = (r.rank - this.rank);
		return compare == 0 ? UTF8Utils.compareUTF8(this.buffer, this.length, r.buffer, r.length)
				: compare;
	}

	public static int decodeRank(int code) {
		// Turns an ASCII digit label into its value, e.g. '7' (55) gives 7.
		return code - '0';
	}

	@Override
	public final String getName() {
		return UTF8Utils.getStringFromUTF8(buffer, 0, length);
	}

	@Override
	public final HintPoint getHintPoint() {
		return null;
	}

	@Override
	public final String toString() {
		return getName();
	}
}
