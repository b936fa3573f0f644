/*
 * Draws a lane divider as a set of rectangles, chosen by the line's type code from 1 to 7. Each
 * rectangle is scaled by a fixed factor and offset from the given origin.
 */
package com.welrira.ui;

import com.pellevio.datamodel.j2me.assistant.LaneLine;

public final class LaneLineRenderer {
	/**
	 * Each pattern is a flat list of rectangles, four floats apiece: left, top, width and height
	 * in unscaled units. Every array length must therefore be a multiple of four, since the
	 * drawing loop reads four values per step.
	 */
	private interface LaneLinePatterns {
			float[] pattern1 = new float[] { 2.0f, 0.0f, 2.0f, 14.0f, 2.0f, 26.0f, 2.0f, 14.0f };
			float[] pattern2 = new float[] { 0.0f, 0.0f, 2.0f, 40.0f, 4.0f, 0.0f, 2.0f, 40.0f };
			float[] pattern3 = new float[] { 2.0f, 0.0f, 2.0f, 40.0f };
			float[] pattern4 = new float[] { 0.0f, 0.0f, 2.0f, 40.0f, 4.0f, 0.0f, 2.0f, 8.0f, 4.0f, 16.0f, 2.0f, 8.0f, 4.0f, 32.0f, 2.0f, 8.0f };
			float[] pattern5 = new float[] { 0.0f, 0.0f, 2.0f, 8.0f, 0.0f, 16.0f, 2.0f, 8.0f, 0.0f, 32.0f, 2.0f, 8.0f, 4.0f, 0.0f, 2.0f, 40.0f };
			float[] pattern6 = new float[] { 2.0f, 0.0f, 2.0f, 8.0f, 2.0f, 16.0f, 2.0f, 8.0f, 2.0f, 32.0f, 2.0f, 8.0f };
			float[] pattern7 = new float[] { 2.0f, 0.0f, 2.0f, 5.0f, 2.0f, 8.75f, 2.0f, 5.0f, 2.0f, 17.5f, 2.0f, 5.0f, 2.0f, 26.25f, 2.0f, 5.0f, 2.0f, 35.0f, 2.0f, 5.0f };
	}

	public final float scale;

	public LaneLineRenderer(float scale) {
		this.scale = scale;
	}
	
	public final boolean drawLaneLine(com.welrira.ui.components.LaneCanvas canvas, LaneLine line, float x, float y) {
		float[] pattern = null;
		switch (line.getLine()) {
			case 1: pattern = LaneLinePatterns.pattern1; break;
			case 2: pattern = LaneLinePatterns.pattern2; break;
			case 3: pattern = LaneLinePatterns.pattern3; break;
			case 4: pattern = LaneLinePatterns.pattern4; break;
			case 5: pattern = LaneLinePatterns.pattern5; break;
			case 6: pattern = LaneLinePatterns.pattern6; break;
			case 7: pattern = LaneLinePatterns.pattern7; break;
		}

		if (pattern != null) {
			float scaleMultiplier = this.scale;

			// Example with scale 1.5 and pattern3: one rectangle is passed as x + 3, y + 0, width
			// 3 and height 60.
			for (int i = 0; i < pattern.length;) {
				float left = pattern[i++] * scaleMultiplier;
				float top = pattern[i++] * scaleMultiplier;
				float width = pattern[i++] * scaleMultiplier;
				float height = pattern[i++] * scaleMultiplier;
				canvas.drawRect(x + left, y + top, width, height);
			}
			
			return true;
		}
		
		// Codes outside 1 to 7 draw nothing and return false.
		return false;
	}
}
