/*
 * Builds, for each haze entry with a position and a variant, a renderer that pairs a laid-out text
 * label with a nine-slice background mesh sized to that label. The variant sets the label's
 * anchor, padding and corner offset, and it picks the texture region from the current style set.
 * The label's box becomes the mesh's outer rectangle, and a half-unit inset becomes its inner one.
 * attach and update store the atlas and style set that createHazes reads, so both must run first.
 * measureBounds estimates a label's pixel size without building anything.
 */
package com.welrira.opengl;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.geometry.PointStore;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeLayerProvider;
import com.welrira.opengl.api.HazeRenderer;
import com.welrira.opengl.api.MarkerProvider;
import com.welrira.opengl.nodes.LayerPointKey;

import java.util.ArrayList;
import java.util.List;

final class BillboardBuilder implements HazeLayerProvider {

	/**
	 * Inset per side, indexed left, top, right, bottom as used below. The same values place the
	 * inner texture coordinates, so at 0.5 they meet at the region's centre.
	 */
	private static final float[] halfMargins = new float[] { 0.5f, 0.5f, 0.5f, 0.5f };
	/**
	 * Base label shift. Each corner variant builds its own signed copy, so those cases leave this
	 * shared instance alone.
	 */
	private static final PointF cornerOffset = new PointF(0.125f, 0.125f);
    private final MarkerProvider textProvider;
	private FontAtlas viewport;
	private StyleProvider styleSet;

	BillboardBuilder(MarkerProvider textProvider) {
	    this.textProvider = textProvider;
	}
	
	@Override
    public final void attach(FontAtlas viewport) {
        this.viewport = viewport;
    }
	
	@Override
    public final void update(StyleProvider styleSet) {
	    this.styleSet = styleSet;
    }
	
	/**
	 * Returns one renderer per usable entry in input order, so the list is shorter than the input
	 * when entries lack a position or variant.
	 */
	@Override
	public final List<HazeRenderer> createHazes(List<HazeEntry> haze) {
	    List<HazeRenderer> hazeRenderers = new ArrayList<HazeRenderer>(haze.size());

	    for (HazeEntry hazeEntry : haze) {	        
	        if (hazeEntry.getPosition() != null && hazeEntry.getVariantValue() != null) {
    	        FixedPointLocation fixedPosition = FixedPointLocation.fromLocation(hazeEntry.getPosition());
                final EHazeVariant variant = hazeEntry.getVariantValue();
                List<GlyphRun> icons =  textProvider.getIcons(hazeEntry);
    	        FontAtlas viewport = this.viewport;
                float[] MARGIN = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
                float[] anchor = new float[] { 0.0f, 0.0f };
                PointF cornerOffset = BillboardBuilder.cornerOffset;
                float[] padding = new float[] { 0.3f, 0.3f, 0.3f, 0.3f };
    	        // A variant not listed here keeps anchor {0,0}, all padding at 0.3 and the
    	        // unflipped offset. LEFT variants use anchor x 1 and a positive offset x; RIGHT
    	        // ones use 0 and a negative x. TOP variants use anchor y 1 and a negative offset y
    	        // and enlarge padding index 3. BOTTOM ones use 0 and a positive y and enlarge
    	        // index 1.
    	        switch (variant) {
    	        case TOP_LEFT:
    	           anchor = new float[] { 1.0f, 1.0f };
    	           padding[3] = 0.6f;
    	           cornerOffset = new PointF(BillboardBuilder.cornerOffset.x, -BillboardBuilder.cornerOffset.y);
    	            break;
    	        case TOP_RIGHT:
    	            anchor = new float[] { 0.0f, 1.0f };
    	            padding[3] = 0.6f;
    	            cornerOffset = new PointF(-BillboardBuilder.cornerOffset.x, -BillboardBuilder.cornerOffset.y);
    	            break;
    	        case BOTTOM_RIGHT:
    	            anchor = new float[] { 0.0f, 0.0f };
    	            padding[1] = 0.6f;
    	            cornerOffset = new PointF(-BillboardBuilder.cornerOffset.x, BillboardBuilder.cornerOffset.y);
                    break;
    	        case BOTTOM_LEFT:
    	            anchor = new float[] { 1.0f, 0.0f };
    	            padding[1] = 0.6f;
    	            cornerOffset = new PointF(BillboardBuilder.cornerOffset.x, BillboardBuilder.cornerOffset.y);
    	            break;
    	        }
    	        final MultilinePrimitives labelPrimitives = new MultilinePrimitives(viewport, padding, MARGIN, icons, anchor,
    	                MultilinePrimitives.TextAlignment.LEFT, cornerOffset);
  
    	        StyleProvider styleSet = this.styleSet;
    	        EHazeVariant variant2 = hazeEntry.getVariantValue();
    
    	        // 16 vertices, 9 quads (54 indices)
    	        MeshBuilder billboardDrawable = new ColoredMesh(new VertexSource() {
    
    	            @Override
    	            public final int getVertexCount() {
    	                return 16;
    	            }
    
    	            @Override
    	            public final int getIndexCount() {
    	                return 54;
    	            }
    
    	            @Override
    	            public final int getGroupCount() {
    	                return 1;
    	            }
    	        });
    
    	        // Outer rectangle from the laid-out label, with top above bottom, so y grows
    	        // upward for every vertex below.
    	        RectF bounds = new RectF();
    	        bounds.top = labelPrimitives.y + labelPrimitives.height;
    	        bounds.bottom = labelPrimitives.y;
    	        bounds.left = labelPrimitives.x;
    	        bounds.right = labelPrimitives.x + labelPrimitives.width;
    	        
    	        // Example: a label at x 0, y 0 with width 4 and height 2 gives an outer box of
    	        // left 0, right 4, bottom 0, top 2, and an inner box of left 0.5, right 3.5,
    	        // bottom 0.5, top 1.5. A label under one unit wide or tall makes the inner edges
    	        // cross.
    	        RectF geoPadded = new RectF();
    	        geoPadded.top = bounds.top - halfMargins[1];
    	        geoPadded.bottom = bounds.bottom + halfMargins[3];
    	        geoPadded.left = bounds.left + halfMargins[0];
    	        geoPadded.right = bounds.right - halfMargins[2];
    	        
    	        // Looked up by the variant's enum name, so the style set needs a region for every
    	        // variant that reaches here.
    	        Subtexture textureMap = styleSet.getVariant(variant2.name());
    	        RectF texPadded = new RectF();
    	        // Both U values are toU(0.5) and both V values are toV(0.5). The centre therefore
    	        // samples one point and the edge strips stretch the middle row or column. Only the
    	        // corners show texture quarters out to the region's full edges.
    	        texPadded.top = textureMap.toV(1.0f - halfMargins[1]);
    	        texPadded.left = textureMap.toU(halfMargins[0]);
    	        texPadded.right = textureMap.toU(1.0f - halfMargins[2]);
    	        texPadded.bottom = textureMap.toV(halfMargins[3]);
    	        
    	        RectF texBox = new RectF();
    	        texBox.top = textureMap.toV(1.0f);
    	        texBox.left = textureMap.toU(0.0f);
    	        texBox.right = textureMap.toU(1.0f);
    	        texBox.bottom = textureMap.toV(0.0f);
    	        
    	        PointStore pointStore = billboardDrawable.format;
    	        BufferFactory geometryBuilder = billboardDrawable.vertices;
    
    	        // Vertices 1-4 sit on the inner corners, 5-8 on the outer corners, and 9-16 where
    	        // the inner edge lines meet the border. Each takes the texture coordinate of its
    	        // inner or outer position on each axis. These counts must match the vertex source
    	        // above.
    	        geometryBuilder.begin();
    	        final short p1 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(geoPadded.left, geoPadded.bottom), texPadded.left, texPadded.bottom, -1));
    	        final short p2 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(geoPadded.right, geoPadded.bottom), texPadded.right, texPadded.bottom, -1));
    	        final short p3 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(geoPadded.right, geoPadded.top), texPadded.right, texPadded.top, -1));
    	        final short p4 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(geoPadded.left, geoPadded.top), texPadded.left, texPadded.top, -1));
    	        final short p5 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(bounds.left, bounds.bottom), texBox.left, texBox.bottom, -1));
    	        final short p6 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(bounds.right, bounds.bottom), texBox.right, texBox.bottom, -1));
    	        final short p7 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(bounds.right, bounds.top), texBox.right, texBox.top, -1));
    	        final short p8 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(bounds.left, bounds.top), texBox.left, texBox.top, -1));
    	        final short p9 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(geoPadded.left, bounds.bottom), texPadded.left, texBox.bottom, -1));
    	        final short p10 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(geoPadded.right, bounds.bottom), texPadded.right, texBox.bottom, -1));
    	        final short p11 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(bounds.right, geoPadded.bottom), texBox.right, texPadded.bottom, -1));
    	        final short p12 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(bounds.right, geoPadded.top), texBox.right, texPadded.top, -1));
    	        final short p13 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(geoPadded.right, bounds.top), texPadded.right, texBox.top, -1));
    	        final short p14 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(geoPadded.left, bounds.top), texPadded.left, texBox.top, -1));
    	        final short p15 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(bounds.left, geoPadded.top), texBox.left, texPadded.top, -1));
    	        final short p16 = geometryBuilder.addVertex(new LayerPointKey(pointStore.addPointXY(bounds.left, geoPadded.bottom), texBox.left, texPadded.bottom, -1));
    
    	        // Centre quad first, then the border walked counterclockwise from the bottom-left
    	        // corner. Every quad lists its corners counterclockwise with y up.
    	        geometryBuilder.addQuad(p1, p2, p3, p4);
    	        geometryBuilder.addQuad(p1, p16, p5, p9);
    	        geometryBuilder.addQuad(p1, p9, p10, p2);
    	        geometryBuilder.addQuad(p2, p10, p6, p11);
    	        geometryBuilder.addQuad(p2, p11, p12, p3);
    	        geometryBuilder.addQuad(p3, p12, p7, p13);
    	        geometryBuilder.addQuad(p3, p13, p14, p4);
    	        geometryBuilder.addQuad(p4, p14, p8, p15);
    	        geometryBuilder.addQuad(p4, p15, p16, p1);
    	        geometryBuilder.end();
    
    	        // Pairs the label mesh with the background mesh at the converted fixed-point
    	        // position. getSegment is dereferenced, so it must be non-null.
    	        hazeRenderers.add(new MarkerRenderer(labelPrimitives.buildLabelMesh(), billboardDrawable.buildMesh(), fixedPosition, hazeEntry.getSegment().isValid()));
	        }
	    }

		return hazeRenderers;
	}
	
	/**
	 * Measures with padding index 1 at 0.6, as the BOTTOM variants use, removes a quarter unit
	 * from each dimension, then scales by font height and truncates. Example: a measured width of
	 * 5.0 with text height 20 gives (5.0 - 0.25) * 20 = 95 pixels.
	 */
	public static Rect measureBounds(List<GlyphRun> promptRuns, FontAtlas viewport) {
        float fontHeight = viewport.getTextHeight();
        RectF bounds = MultilinePrimitives.measure(promptRuns, new float[] {0.3f, 0.6f, 0.3f, 0.3f});
        return new Rect(0, 0, (int) ((bounds.width() - 0.25f) * fontHeight), (int) ((bounds.height() - 0.25f) * fontHeight));
	}
}
