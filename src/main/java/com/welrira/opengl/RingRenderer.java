/*
 * Builds, once, the GL resources for drawing the location marker. A drawable layer holds the four
 * arrow icons, one vertex batch per icon is stored under its icon id, and two square batches sized
 * from dimension resources serve the direction and precision rings. A uniform state holds their
 * matrix and alpha, while the heading calculator and the two ring textures are kept as given.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.util.SparseArray;

import com.welrira.Orange.R;
import com.welrira.ui.ArrowIconResolver;

final class RingRenderer {
    final HeadingCalculator heading;

    final Texture directionTexture;
    final Texture precisionTexture;

    final VertexBatch directionRing;
    final VertexBatch precisionRing;
    /**
     * Keyed by arrow icon ids 1 to 4.
     */
    final SparseArray<VertexBatch> batches;
    final DrawableSetLayer layer;

    final UniformState uniforms;

    RingRenderer(HeadingCalculator heading, GlFactory factory,
                 Resources res, ArrowIconResolver arrows,
                 Texture directionTexture,
                 Texture precisionTexture) {
        this.heading = heading;
        // The layer receives the four resolved icons so that putBatch can later look up each one's
        // frame.
        layer = new DrawableSetLayer(factory,
                res,
                arrows.resolveIcon(1),
                arrows.resolveIcon(2),
                arrows.resolveIcon(3),
                arrows.resolveIcon(4));

        final DrawableSetLayer layer = this.layer;

        SparseArray<VertexBatch> batches = new SparseArray<>(4);
        putBatch(batches, layer, arrows, 1);
        putBatch(batches, layer, arrows, 2);
        putBatch(batches, layer, arrows, 3);
        putBatch(batches, layer, arrows, 4);
        this.batches = batches;

        this.directionTexture = directionTexture;
        this.precisionTexture = precisionTexture;

        final int size = res.getDimensionPixelSize(R.dimen.direction_ring_size);
        final int accuracySize =
                res.getDimensionPixelSize(R.dimen.precision_ring_size);

        // Square batches: width and height both equal the dimension's pixel size.
        this.directionRing = new VertexBatch(size, size).build();
        this.precisionRing = new VertexBatch(accuracySize, accuracySize).build();
        this.uniforms = new UniformState();
    }

    // Builds the batch for one arrow icon and stores it under the icon id.
    private static void putBatch(
            SparseArray<VertexBatch> batches,
            DrawableSetLayer layer,
            ArrowIconResolver arrows,
            int icon) {
        // The frame is found by the resolved icon, which must be one of the four given to the
        // layer.
        VertexBatch batch = new VertexBatch(layer,
                layer.getFrame(arrows.resolveIcon(icon)), (byte) 0);
        batches.put(icon, batch.build());
    }
}
