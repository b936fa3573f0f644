/*
 * Lays out a label's name as textured glyph quads, one quad per glyph. createLines splits the name
 * at a separator into runs of glyphs, each with a measured width and a color. The constructor
 * places those runs side by side along x, centered on 0, and emits the quads into the inherited
 * buffers. It also writes each run's starting x into GlyphRun.width, which
 * ColoredMeshBuilder.buildMesh later reads to place the shields.
 */
package com.welrira.opengl;

import com.welrira.datamodel.geometry.NamedItem;
import com.welrira.datamodel.geometry.PointStore;
import com.welrira.opengl.nodes.LayerPointKey;
import com.welrira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/** Layout of fixed height quads (four vertices, two triangles per glyph) for rendering of text strings. */
final class TextMesh extends ColoredMesh {
    private static float[] defaultColors = {
        0f, 0f, 0f, 0f
    };
    private static float[] defaultUvs = {
        0f, 0f
    };
    List<GlyphRun> lines;
    private float totalWidth;
    /**
     * ColoredMeshBuilder reads offsetY, scale and unitHeight to place the shield edges. This class
     * sets offsetY to 0 and leaves the other two at 1.
     */
    float offsetY;
    float scale = 1;
    float unitHeight = 1;

    private TextMesh(FontAtlas textureAtlas, float interline, List<GlyphRun> lines) {
        super(new VertexCounts(lines));
        // ratio converts glyph metrics to layout units; an aspect ratio of 0.5, for instance,
        // doubles every glyph width and advance.
        float ratio = 1f / textureAtlas.getAspectRatio();
        // Field initializers have already run by this point, so this is 1 and each quad spans y
        // 0..1.
        float totalHeight = unitHeight;
        this.lines = lines;
        offsetY = 0f;
        // Total width is every run's scale plus one interline gap between neighbours. Two runs of
        // scale 2 and 3 with interline 0.4 give 5.4, so x starts at -2.7; no runs gives 0.
        double totalWidth = Math.max(0, lines.size() - 1) * interline;
        for (GlyphRun line : lines) {
            totalWidth += line.scale;
        }
        PointStore f = format;
        BufferFactory<LayerPointKey> vb = vertices;
        vb.begin();
        {
            double x = -0.5d * totalWidth;
            for (GlyphRun line : lines) {
                line.width = (float) x;
                for (Glyph src : line) {
                    float left = (float) x;
                    float rightX = (float) (x + src.width * ratio);
                    // x advances by the advance rather than the drawn width, so a glyph quad can
                    // be narrower or wider than its spacing.
                    x += src.advance * ratio;
                    float u0 = src.toU(0f);
                    float v0 = src.toV(0f);
                    float u1 = src.toU(1f);
                    float v1 = src.toV(1f);
                    // The fourth key value is the run's lineCount, shared by all four vertices of
                    // the glyph.
                    short a = vb.addVertex(new LayerPointKey(f.addPointXY(left, 0), u0, v0, line.lineCount));
                    short b = vb.addVertex(new LayerPointKey(f.addPointXY(rightX, 0), u1, v0, line.lineCount));
                    short c = vb.addVertex(new LayerPointKey(f.addPointXY(rightX, totalHeight), u1, v1, line.lineCount));
                    short d = vb.addVertex(new LayerPointKey(f.addPointXY(left, totalHeight), u0, v1, line.lineCount));
                    vb.addQuad(a, b, c, d);
                }
                // The gap is added after every run, including the last, but x is not read again
                // after the loop.
                x += interline;
            }
        }
        vb.end();
        this.totalWidth = (float) totalWidth;
    }

    TextMesh(NamedItem item, FontAtlas chars, float baseline, char separator, StyleProvider provider) {
        this(chars, baseline, createLines(item, chars, separator, provider));
    }

    private final static class VertexCounts implements VertexSource {
        private final int count;

        /**
         * Counts glyphs across all runs so the buffers fit 4 vertices and 6 indices per glyph
         * quad.
         */
        VertexCounts(List<GlyphRun> lines) {
            int count = 0;
            for (GlyphRun line : lines) {
                count += line.size();
            }
            this.count = count;
        }

        public int getVertexCount() {
            return count * 4;
        }

        public int getIndexCount() {
            return count * 6;
        }

        @Override
        public final int getGroupCount() {
            return 1;
        }
    }

    private static List<GlyphRun> createLines(NamedItem item, FontAtlas chars, char separator, StyleProvider provider) {
        float aspect = chars.getAspectRatio();
        List<GlyphRun> lines = new ArrayList<GlyphRun>();
        // A part that is empty after trimming, or whose characters all lack a glyph, produces no
        // run. The list can therefore be shorter than the split, or empty.
        String texts[] = StringUtils.split(item.getName(), separator);
        for (String text : texts) {
            text = text.trim();
            if (text.length() == 0) {
                continue;
            }
            double width = 0d;
            List<Glyph> characters = new ArrayList<Glyph>(text.length());
            for (int i = 0; i < text.length(); ++i) {
                Glyph glyph = chars.getGlyph(text.charAt(i));
                if (glyph == null) {
                    continue;
                }
                // The glyph of the string's last character contributes its drawn width, and
                // earlier glyphs contribute their advance. If the last character has no glyph, no
                // width-only term is added. The sum is divided by aspect to match ratio in the
                // constructor.
                boolean last = i == text.length() - 1;
                width += last ? glyph.width : glyph.advance;
                characters.add(glyph);
            }
            if (characters.isEmpty()) {
                continue;
            }
            // The color comes from the provider, using the item's index and the trimmed part text.
            lines.add(new GlyphRun((float) (width / aspect), provider.getColor(item.getIndex(), text), characters));
        }
        return lines;
    }
}
