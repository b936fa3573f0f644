/*
 * Splits a '|'-separated string into glyph runs, measures them with padding, places the box
 * against an anchor in the constructor, and builds one textured quad per glyph. buildLabelMesh
 * reads the stored origin, size and alignment to place each line.
 */
package com.welrira.opengl;

import android.graphics.PointF;
import android.graphics.RectF;

import com.welrira.datamodel.geometry.PointStore;
import com.welrira.opengl.nodes.LayerPointKey;
import com.welrira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out lines of text in a box, in units of the line height with y upwards. The box holds the
 * lines within the padding (left, top, right, bottom), is kept off the anchor point by the margin
 * and placed so the anchor point sits at the given fractions of it: anchor x 1 puts the box to the
 * left of the point, anchor y 1 above it. The corner offset then shifts the box towards the point.
 */
final class MultilinePrimitives {

	enum TextAlignment {
		LEFT, CENTER, RIGHT
	}

	private final FontAtlas font;
	private final float[] padding;
	private final List<GlyphRun> lines;
	private final TextAlignment align;
	private final float contentWidth;
	final float x;
	final float y;
	final float width;
	final float height;

	MultilinePrimitives(FontAtlas font, float[] padding, float[] margin, List<GlyphRun> lines, float[] anchor,
			MultilinePrimitives.TextAlignment align, PointF cornerOffset) {
		this.font = font;
		this.padding = padding;
		this.lines = lines;
		this.align = align;
		final RectF box = measure(lines, padding);
		this.contentWidth = box.width() - padding[0] - padding[2];
		this.width = box.width();
		this.height = box.height();
		// Margins widen the outer box used for anchoring, but not the box itself.
		final float outerWidth = width + margin[0] + margin[2];
		final float outerHeight = height + margin[1] + margin[3];
		// With anchor x 1, outer width 10 and margins of 1 left and right, x = -10 + 1 = -9 and
		// the box ends at -1, one margin left of the point.
		this.x = -anchor[0] * outerWidth + margin[0] + cornerOffset.x;
		// With anchor y 1, y is the bottom margin, so the box sits that far above the point; with
		// anchor y 0 its top ends one top margin below it.
		this.y = -(1 - anchor[1]) * outerHeight + margin[3] + cornerOffset.y;
	}

	/**
	 * The runs of a text, one per line split at '|', each in the given colour; glyphs the font
	 * lacks are left out, and empty lines give no run. A run's scale is its width.
	 */
	static List<GlyphRun> createRuns(String text, FontAtlas font, int color) {
		final float ratio = 1f / font.getAspectRatio();
		final List<GlyphRun> runs = new ArrayList<GlyphRun>();
		for (String line : StringUtils.split(text, '|')) {
			line = line.trim();
			final List<Glyph> glyphs = new ArrayList<Glyph>(line.length());
			float width = 0;
			for (int i = 0; i < line.length(); i++) {
				final Glyph glyph = font.getGlyph(line.charAt(i));
				if (glyph != null) {
					// The last glyph counts its width, the others their advance.
					width += (i == line.length() - 1 ? glyph.width : glyph.advance) * ratio;
					glyphs.add(glyph);
				}
			}
			// Lines with no drawable glyph add nothing, so the line count later is the number of
			// runs.
			if (!glyphs.isEmpty()) {
				runs.add(new GlyphRun(width, color, glyphs));
			}
		}
		return runs;
	}

	/**
	 * The size of the lines with the padding around them, at the origin.
	 */
	static RectF measure(List<GlyphRun> lines, float[] padding) {
		float widest = 0;
		for (GlyphRun line : lines) {
			widest = Math.max(widest, line.scale);
		}
		// Two runs, the widest 3, with padding of 0.5 all round give a 4 by 3 box; an empty list
		// gives just the padding.
		return new RectF(0, 0, widest + padding[0] + padding[2], lines.size() + padding[1] + padding[3]);
	}

	/**
	 * One textured quad per glyph, first line at the top, in each run's colour. Must run on the GL
	 * thread.
	 */
	final Mesh buildLabelMesh() {
		int glyphCount = 0;
		for (GlyphRun line : lines) {
			glyphCount += line.size();
		}
		final int quads = glyphCount;
		// Buffers are sized exactly: four vertices and six indices per glyph, in one group.
		final ColoredMesh mesh = new ColoredMesh(new VertexSource() {
			@Override
			public int getVertexCount() {
				return quads * 4;
			}

			@Override
			public int getIndexCount() {
				return quads * 6;
			}

			@Override
			public int getGroupCount() {
				return 1;
			}
		});
		final float ratio = 1f / font.getAspectRatio();
		final PointStore points = mesh.format;
		final BufferFactory<LayerPointKey> vertices = mesh.vertices;
		vertices.begin();
		// The first run is drawn highest: with y 0, bottom padding 0.5 and three runs, it spans
		// 2.5 to 3.5 and the last run spans 0.5 to 1.5.
		float bottom = y + padding[3] + lines.size() - 1;
		for (GlyphRun line : lines) {
			float left = x + padding[0];
			if (align == TextAlignment.CENTER) {
				// Centering a run of 3 in a content width of 4 shifts it by 0.5; right alignment
				// shifts it by 1.
				left += (contentWidth - line.scale) / 2;
			} else if (align == TextAlignment.RIGHT) {
				left += contentWidth - line.scale;
			}
			for (Glyph glyph : line) {
				// The quad is as wide as the glyph, but the pen moves on by the glyph's advance.
				final float right = left + glyph.width * ratio;
				final short a = vertices.addVertex(new LayerPointKey(points.addPointXY(left, bottom), glyph.toU(0f), glyph.toV(0f), line.lineCount));
				final short b = vertices.addVertex(new LayerPointKey(points.addPointXY(right, bottom), glyph.toU(1f), glyph.toV(0f), line.lineCount));
				final short c = vertices.addVertex(new LayerPointKey(points.addPointXY(right, bottom + 1), glyph.toU(1f), glyph.toV(1f), line.lineCount));
				final short d = vertices.addVertex(new LayerPointKey(points.addPointXY(left, bottom + 1), glyph.toU(0f), glyph.toV(1f), line.lineCount));
				vertices.addQuad(a, b, c, d);
				left += glyph.advance * ratio;
			}
			bottom -= 1;
		}
		vertices.end();
		return mesh.buildMesh();
	}
}
