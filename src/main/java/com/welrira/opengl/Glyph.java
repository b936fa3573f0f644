/*
 * Holds one atlas character: its Subtexture rectangle plus the advance used to place the next
 * character.
 */
package com.welrira.opengl;

public final class Glyph extends Subtexture {

	final char character;
	final float advance;

	public Glyph(char character, float x, float y, float width, float height, float advance) {
		super(x, y, width, height);
		this.character = character;
		this.advance = advance;
	}

}
