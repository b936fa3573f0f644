/*
 * Builds triangle meshes for one tile from recorded paths. The constructor replays a PathRecorder
 * into a SegmentCollector for the tile. It then gives each collected bucket of patches its own
 * ArrayBuffer child and triangulates every patch with this object as the coordinate mapping
 * source. Every corner is registered in one PointStore shared by all children, which getSpec
 * exposes.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.nodes.ChildProvider;
import com.welrira.opengl.nodes.GroupPointKey;
import com.welrira.opengl.nodes.IndexedSequence;
import com.welrira.opengl.nodes.ItemProvider;
import com.welrira.opengl.nodes.NodeDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MeshLayer implements Patch.MappingSource, NodeDescriptor<GroupPointKey> {

    private final PointStore points = new PointStore();
    final List<IndexedSequence<GroupPointKey>> layers = new ArrayList<IndexedSequence<GroupPointKey>>();

    public MeshLayer(PathRecorder recorder, TileId region) {
        SegmentCollector collector = recorder
            .replay(new SegmentCollector(region));
        for (List<Patch> poly : Collections.unmodifiableCollection(collector.buckets.values())) {
            ArrayBuffer buffer = new ArrayBuffer();
            this.layers.add(buffer);
            for (Patch segment : poly) {
                List<Patch.Corner> vertices = segment.triangulate(true, true, this);
                int count = vertices.size();
                // every three consecutive corners form one triangle
                for (int i = 0; i < count; i++) {
                    // The loop counter is advanced twice inside the body, so the corner count must
                    // be a multiple of three or the last get fails.
                    Patch.Corner p1 = vertices.get(i++), p2 = vertices.get(i++), p3 = vertices
                        .get(i);
                    Vertex vt1 = toVertex(p1), vt2 = toVertex(p2), vt3 = toVertex(p3);
                    int index1 = points.addPoint(p1), index2 = points
                        .addPoint(p2), index3 = points.addPoint(p3);
                    buffer.addTriple(vt1, index1, vt2, index2, vt3, index3);
                }
            }
        }
    }

    @Override
    public final Patch.Mapping mappingFor(Patch patch) {
        float widthScale = 0.125f, widthOffset = 0;
        if ((patch.flags & 8) != 0) {
            widthScale = (patch.flags & 16) != 0 ? 0.5f : 0.25f;
            widthOffset = widthScale;
        } else {
            if ((patch.flags & 4) != 0) {
                widthOffset = 0.0f;
            } else {
                widthOffset = 0.125f;
            }
        }
        final float factor = widthScale;
        final float offset = widthOffset;
        return new Patch.Mapping() {

            @Override
            public final float mapX(float value) {
                return value;
            }

            @Override
            public final float mapY(float value) {
                return offset + factor * value;
            }

        };
    }

    private static Vertex toVertex(Patch.Corner point) {
        // The third coordinate is the layer of the patch that owns the corner.
        return new Vertex(point.x, point.y, point.owner.layer);
    }

    @Override
    public final ItemProvider getSpec() {
        return points;
    }

    @Override
    public final ChildProvider<GroupPointKey> getChildren() {
        // A live view: size and childAt read layers at call time.
        return new ChildProvider<GroupPointKey>() {

            @Override
            public final int size() {
                return layers.size();
            }

            @Override
            public final IndexedSequence<GroupPointKey> childAt(int index) {
                return layers.get(index);
            }

        };
    }

    @Override
    public final boolean isLeaf() {
        return true;
    }
}
