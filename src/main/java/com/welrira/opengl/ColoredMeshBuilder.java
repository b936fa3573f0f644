/*
 * Builds and draws a text label that sits on a stretchable, nine-patch style shield background.
 * buildMesh turns a prepared TextMesh into one shield mesh per text run, textured from a
 * StyleProvider's shield variants. The constructor keeps that builder until createBuffers converts
 * it into shieldMesh. render then draws the shield mesh first and the superclass's text on top,
 * and releaseBuffers deletes the shield mesh after the superclass's own buffers.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.NamedItem;
import com.welrira.datamodel.geometry.PointStore;
import com.welrira.j.contracts.BufferSource;
import com.welrira.opengl.nodes.LayerPointKey;

import java.nio.Buffer;

/** Text label drawn over a stretchable shield background. */
public final class ColoredMeshBuilder extends TextLayout {
    /**
     * Holds the builder from buildMesh until createBuffers turns it into shieldMesh; it is null
     * afterwards.
     */
    private MeshBuilder<?> meshBuilder;
    private Mesh shieldMesh;
    private BufferSource shapeSource;

    /**
     * Creates a label with a shield background.
     * 
     * @param item geo object sourced with the name to be presented
     * @param position position of the label
     * @param layout text layout previously prepared with {@link #createTextLayout(NamedItem, FontAtlas,
     *        StyleProvider)}
     * @param meshBuilder mesh builder prepared from the same layout
     */
    ColoredMeshBuilder(NamedItem item, GeoLocation position, TextMesh layout, MeshBuilder<?> meshBuilder) {
        super(item, position, layout);
        this.meshBuilder = meshBuilder;
    }

    /**
     * Emits 16 vertices and 9 quads per text run: an inner rectangle over the run plus a border
     * ring r wide. The sizes announced by the VertexSource must match, e.g. 2 runs reserve 32
     * vertices and 108 indices (9 quads times 6).
     */
    static MeshBuilder<?> buildMesh(TextMesh layout, final StyleProvider provider) {
        final int count = layout.lines.size();
        ColoredMesh builder = new ColoredMesh(new VertexSource() {
            public int getVertexCount() {
                return count * 16;
            }

            public int getIndexCount() {
                return count * 54;
            }

            @Override
            public final int getGroupCount() {
                return 1;
            }
        });
        // r is both the border thickness in layout units and the fraction of the shield texture
        // treated as border on each side. The border therefore keeps a fixed size while the middle
        // of the texture stretches with the run's length.
        final float r = 0.2f;
        // With the TextMesh defaults (offsetY 0, unitHeight 1, scale 1) this gives y1 = 0, y2 = 1,
        // y3 = 1.2 and y4 = -0.2.
        float y1 = layout.offsetY;
        float y2 = layout.offsetY + layout.unitHeight * layout.scale;
        final float y3 = y2 + r;
        final float y4 = y1 - r;
        final PointStore f = builder.format;
        final BufferFactory<LayerPointKey> vb = builder.vertices;
        vb.begin();
        for (final GlyphRun line : layout.lines) {
            // The provider chooses the shield variant from the run's text, so each part of a split
            // name can get a different shield.
            final Subtexture texture = provider.getVariant(line.text);
            // TextMesh overwrites line.width with the run's starting x, and line.scale is the
            // per-run extent it sums into the total width, so x1..x2 spans the run.
            float x1 = line.width;
            final float x2 = line.width + line.scale;
            // Slots 0-3 are the inner corners, 4-7 the outer corners, and 8-15 the edge points
            // where the border strips meet the extended inner edges.
            int points[] = new int[16];
            short indices[] = new short[points.length];
            points[0] = f.addPointXY(x1, y1);
            points[1] = f.addPointXY(x2, y1);
            points[2] = f.addPointXY(x2, y2);
            points[3] = f.addPointXY(x1, y2);
            points[4] = f.addPointXY(x1 - r, y4);
            points[5] = f.addPointXY(x2 + r, y4);
            points[6] = f.addPointXY(x2 + r, y3);
            points[7] = f.addPointXY(x1 - r, y3);
            points[8] = f.addPointXY(x1, y4);
            points[9] = f.addPointXY(x2, y4);
            points[10] = f.addPointXY(x2 + r, y1);
            points[11] = f.addPointXY(x2 + r, y2);
            points[12] = f.addPointXY(x2, y3);
            points[13] = f.addPointXY(x1, y3);
            points[14] = f.addPointXY(x1 - r, y2);
            points[15] = f.addPointXY(x1 - r, y1);
            // u1..u2 and v1..v2 cut out the inner 0.2..0.8 part of the variant, while u3/u4 and
            // v3/v4 are its outer edges. For example, an origin of 0.1 with width 0.3 gives u1 =
            // 0.16 and u2 = 0.34.
            float u1 = texture.toU(r);
            float u2 = texture.toU(1 - r);
            float u3 = texture.toU(0f);
            float u4 = texture.toU(1f);
            float v1 = texture.toV(r);
            float v2 = texture.toV(1 - r);
            float v3 = texture.toV(0f);
            float v4 = texture.toV(1f);
            // -1 sets every bit of the color value, and all 16 vertices use it.
            indices[0] = vb.addVertex(new LayerPointKey(points[0], u1, v1, -1));
            indices[1] = vb.addVertex(new LayerPointKey(points[1], u2, v1, -1));
            indices[2] = vb.addVertex(new LayerPointKey(points[2], u2, v2, -1));
            indices[3] = vb.addVertex(new LayerPointKey(points[3], u1, v2, -1));
            indices[4] = vb.addVertex(new LayerPointKey(points[4], u3, v3, -1));
            indices[5] = vb.addVertex(new LayerPointKey(points[5], u4, v3, -1));
            indices[6] = vb.addVertex(new LayerPointKey(points[6], u4, v4, -1));
            indices[7] = vb.addVertex(new LayerPointKey(points[7], u3, v4, -1));
            indices[8] = vb.addVertex(new LayerPointKey(points[8], u1, v3, -1));
            indices[9] = vb.addVertex(new LayerPointKey(points[9], u2, v3, -1));
            indices[10] = vb.addVertex(new LayerPointKey(points[10], u4, v1, -1));
            indices[11] = vb.addVertex(new LayerPointKey(points[11], u4, v2, -1));
            indices[12] = vb.addVertex(new LayerPointKey(points[12], u2, v4, -1));
            indices[13] = vb.addVertex(new LayerPointKey(points[13], u1, v4, -1));
            indices[14] = vb.addVertex(new LayerPointKey(points[14], u3, v2, -1));
            indices[15] = vb.addVertex(new LayerPointKey(points[15], u3, v1, -1));
            // center quad followed by the border quads around it
            vb.addQuad(indices[0], indices[1], indices[2], indices[3]);
            // Each border quad runs outward from an inner corner or edge. This one is the corner
            // patch spanning x1-r..x1 and y4..y1, which takes the outer texture corner u3, v3.
            vb.addQuad(indices[0], indices[15], indices[4], indices[8]);
            vb.addQuad(indices[0], indices[8], indices[9], indices[1]);
            vb.addQuad(indices[1], indices[9], indices[5], indices[10]);
            vb.addQuad(indices[1], indices[10], indices[11], indices[2]);
            vb.addQuad(indices[2], indices[11], indices[6], indices[12]);
            vb.addQuad(indices[2], indices[12], indices[13], indices[3]);
            vb.addQuad(indices[3], indices[13], indices[7], indices[14]);
            vb.addQuad(indices[3], indices[14], indices[15], indices[0]);
        }
        // end() closes the batch opened by begin(). The builder is returned unbuilt so the GL mesh
        // can be created later in createBuffers.
        vb.end();
        return builder;
    }

    static TextMesh createTextLayout(NamedItem item, FontAtlas atlas, StyleProvider provider) {
        // Name parts are split at '/' and laid out side by side with a gap of 0.4 units, twice the
        // border r used in buildMesh.
        return new TextMesh(item, atlas, 0.4f, '/', provider);
    }

    @Override
    final void createBuffers() {
        super.createBuffers();
        // The builder is dropped after the mesh is built, so createBuffers must run only once.
        this.shieldMesh = meshBuilder.buildMesh();
        this.meshBuilder = null;
    }

    @Override
    public final void uploadBuffers() {
        super.uploadBuffers();
        int vertices = generateGlBuffer();
        int indices = generateGlBuffer();
        uploadBuffer(GLES20.GL_ARRAY_BUFFER, vertices, shapeSource.getVertices());
        uploadBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices, shapeSource.getNormals());
        shieldMesh = IndexedVertexBuffer.createFrom(shapeSource);
    }

    /**
     * The buffer is bound to the target first because glBufferData writes into whatever buffer is
     * bound there. The position is reset to 0 so the upload starts at the beginning, and GL errors
     * are checked right after each call.
     */
    private static void uploadBuffer(int type, int id, Buffer buffer) {
        GLES20.glBindBuffer(type, id);
        GlErrorChecker.checkGlError("glBindBuffer");
        int size = buffer.capacity();
        buffer.position(0);
        GLES20.glBufferData(type, size, buffer, GLES20.GL_STATIC_DRAW);
        GlErrorChecker.checkGlError("glBufferData");
    }

    /**
     * Requests exactly one buffer name through a one-element array, as GLES20.glGenBuffers takes
     * an array.
     */
    private static int generateGlBuffer() {
        int id[] = new int[1];
        GLES20.glGenBuffers(1, id, 0);
        GlErrorChecker.checkGlError("glGenBuffers");
        return id[0];
    }

    @Override
    final void render(BillboardProgram program, float scale, float relativeX, float relativeY) {
        // Uniforms are applied once and shared by both draws. The shield is drawn before the text
        // so the text lands on top of it.
        applyUniforms(program, scale, relativeX, relativeY);
        drawWith(program, shieldMesh);
        draw(program);
    }

    @Override
    final void releaseBuffers() {
        // Superclass buffers are released first, then the shield mesh built in createBuffers is
        // deleted.
        super.releaseBuffers();
        shieldMesh.delete();
    }
}
