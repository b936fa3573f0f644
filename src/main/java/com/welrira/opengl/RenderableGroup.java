/*
 * Holds a fixed array of buffered shapes that are managed together. A group is built from a tile's
 * icon items, optionally followed by its junctions, or joined from two groups. Callers create
 * buffers with resetAll, advance and sort the shapes each frame with update, render them with
 * draw, and free the buffers with releaseAll. The array length is fixed at construction, but
 * update reorders the array in place.
 */
package com.welrira.opengl;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.geometry.RankedIconItem;
import com.welrira.datamodel.geometry.IndexedItem;
import com.welrira.datamodel.geometry.RankedItem;
import com.welrira.datamodel.maps.compact.TileId;

import java.util.Arrays;
import java.util.Collection;

public final class RenderableGroup {
    /**
     * A zero-length array makes every loop here a no-op, so one shared instance can serve all
     * callers.
     */
    private static final RenderableGroup EMPTY = new RenderableGroup(new BufferedShape[0]);
    public final BufferedShape[] elements;

    /**
     * Copies element references, not the shapes: with 3 elements in a and 2 in b, result indices
     * 0-2 come from a and 3-4 from b. Sorting one group later does not reorder the other group's
     * array.
     */
    static RenderableGroup concat(RenderableGroup a, RenderableGroup b) {
        BufferedShape[] sourceA = a.elements;
        BufferedShape[] sourceB = b.elements;
        int lenA = sourceA.length;
        int lenB = sourceB.length;
        BufferedShape[] result = new BufferedShape[lenA + lenB];
        System.arraycopy(sourceA, 0, result, 0, lenA);
        System.arraycopy(sourceB, 0, result, lenA, lenB);
        return new RenderableGroup(result);
    }

    /**
     * Creates the icon sprites of the tile followed by its junction renderables.
     */
    static RenderableGroup createWithJunctions(TileId tileId, Collection<RankedIconItem> iconItems, IconStyleCache style,
                                               Collection<IndexedItem> junctions, DrawableSetLayer model) {

        RenderableGroup resultGroup = create(tileId, iconItems, style);
        FixedPointLocation corner = tileId.getCorner();
        // Sized from junctions.size(), so the collection must yield exactly that many items.
        BufferedShape[] result = new BufferedShape[junctions.size()];
        int idx = 0;

        for (IndexedItem junction : junctions) {
            result[idx] = new JunctionRenderable(junction, corner, model);
            idx++;
        }

        return concat(resultGroup, new RenderableGroup(result));
    }

    static RenderableGroup create(TileId tileId, Collection<RankedIconItem> iconItems, IconStyleCache style) {
        FixedPointLocation corner = tileId.getCorner();
        BufferedShape[] result = new BufferedShape[iconItems.size()];
        int idx = 0;

        for (RankedIconItem iconItem : iconItems) {
            result[idx] = new IconSpriteJob(iconItem, corner, style);
            idx++;
        }

        return new RenderableGroup(result);
    }

    static RenderableGroup empty() {
        return EMPTY;
    }

    private RenderableGroup(BufferedShape[] elements) {
        this.elements = elements;
    }

    final boolean isEmpty() {
        return this.elements.length == 0;
    }

    final void resetAll() {
        for (BufferedShape element : this.elements) {
            element.createBuffers();
        }
    }

    final void update(double timeSec, UniformState uniforms) {
        BufferedShape[] elements = this.elements;

        for (BufferedShape element : elements) {
            element.advance(timeSec);
            element.apply(uniforms);
        }

        // Sorts by the elements' natural ordering, so each shape must be Comparable with the
        // others. The new order is the order draw and the visitors see.
        Arrays.sort(this.elements);
    }

    final <P extends RankedItem, T extends GeoObjectLayer<P>> void draw(int mapRotation, JobFactory<P, T> factory, JobConsumer<P, T> consumer,
                                                                        CameraScaling scaling, BillboardProgram billboard, UniformSink sink, float alpha) {
        if (this.elements.length > 0) {
            // Example: a unitScale of 0.002 and a mapRotation of 90 give 0.18.
            float rotation = scaling.unitScale * mapRotation;
            float pixelSize = scaling.pixelSize;
            // Set once for the whole group; an empty group skips it entirely.
            billboard.setMvpMatrix(sink);

            for (BufferedShape element : this.elements) {
                T renderer = factory.create(element);

                // Elements with no renderer, or whose renderer is not finished, are skipped. The
                // consumer is optional.
                if (renderer != null && renderer.isFinished()) {
                    renderer.render(billboard, rotation, pixelSize, alpha);

                    if (consumer != null) {
                        consumer.accept(renderer);
                    }
                }
            }

        }
    }

    final <T extends BufferedShape> void forEachOf(Class<T> type, ElementVisitor<T> visitor) {
        BufferedShape[] elements = this.elements;

        for (BufferedShape element : elements) {
            // isInstance matches subclasses too, and the visitor receives them already cast.
            if (type.isInstance(element)) {
                visitor.accept(type.cast(element));
            }
        }
    }

    final void releaseAll() {
        BufferedShape[] renderableElements = this.elements;

        for (BufferedShape renderableElement : renderableElements) {
            renderableElement.releaseBuffers();
        }

    }
}
