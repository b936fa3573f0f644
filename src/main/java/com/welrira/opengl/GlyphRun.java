/*
 * An iterable sequence of glyphs with a scale and a line count, and the plain text formed from its
 * characters.
 */
package com.welrira.opengl;

import java.util.Iterator;
import java.util.List;

public final class GlyphRun implements Iterable<Glyph> {

	private final List<Glyph> glyphs;
	final float scale;
	final int lineCount;
	float width;
	final String text;

	GlyphRun(float scale, int lineCount, List<Glyph> glyphs) {
		this.scale = scale;
		this.lineCount = lineCount;
		this.glyphs = glyphs;
		this.text = toText(glyphs);
	}

	public final int size() {
		return glyphs.size();
	}

	/**
	 * Builds the string once in the constructor, taking one char from each glyph in list order; an
	 * empty list gives an empty string.
	 */
	private static String toText(List<Glyph> glyphs) {
		int count = glyphs.size();
		char chars[] = new char[count];
		for (int i = 0; i < count; ++i) {
			chars[i] = glyphs.get(i).character;
		}
		return new String(chars);
	}

	@Override
	public final Iterator<Glyph> iterator() {
		return glyphs.iterator();
	}

}
