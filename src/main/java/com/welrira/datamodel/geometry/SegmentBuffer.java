/*
 * Collects the roads of one tile and turns them into a mesh. addSegment may be called any number
 * of times until finish. Each call shifts a road's points to degrees from the tile corner, files
 * the road in a layer bucket and cuts it into Patch objects. build then walks the buckets in key
 * order and triangulates every patch with both ends joined, using this class as the MappingSource.
 * It stores one list per bucket in a MeshDescriptor whose point store receives every corner.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.maps.compact.RoadCategory;
import com.welrira.datamodel.maps.compact.ColorIndexer;
import com.welrira.datamodel.maps.compact.ColorLevel;
import com.welrira.datamodel.maps.compact.ColorPair;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.nodes.LayerPointKey;
import com.welrira.opengl.nodes.NodeDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Road geometry of one tile. Roads are kept per draw layer, lower z levels first and within a z
 * level the less important roads first, and are cut into patches that the road shader widens by
 * their offsets.
 */
final class SegmentBuffer implements Patch.MappingSource {

    private static final class Road {
        final ColorPair colors;
        final List<Patch> patches = new ArrayList<Patch>();

        Road(ColorPair colors) {
            this.colors = colors;
        }
    }

    /**
     * A TreeMap, so values() returns the buckets in ascending key order, which is the drawing
     * order of the layers.
     */
    private final Map<Integer, List<Road>> layers = new TreeMap<Integer, List<Road>>();
    private boolean finished;

    /**
     * Adds one road. Its points also go to the label sinks given. The road takes the traffic colour
     * of its forward direction, else of its backward one, else the colour of its category; the
     * directionality picks the texture band of one-way roads.
     */
    final void addSegment(TileId tile, SegmentIterable shape, RoadCategory category, ColorLevel forward,
        ColorLevel backward, int zFrom, int zTo, double bias, PointSink routeLabel,
        PointSink nameLabel, byte directionality, int flags) {
        if (finished) {
            throw new IllegalStateException();
        }
        double originLatitude = tile.getLatitude();
        double originLongitude = tile.getLongitude();
        // The cosine of the tile corner's latitude, shared by all patches of the tile: at latitude
        // 60 it is 0.5.
        float xScale = (float) Math.cos(Math.toRadians(originLatitude));

        List<float[]> points = new ArrayList<float[]>(shape.size());
        for (GeoLocation point : shape) {
            // The sinks get the points in geographic form, before the shift to the tile corner.
            if (routeLabel != null) {
                routeLabel.add(point);
            }
            if (nameLabel != null) {
                nameLabel.add(point);
            }
            points.add(new float[] { (float) (point.getLongitude() - originLongitude),
                (float) (point.getLatitude() - originLatitude) });
        }

        ColorPair colors = forward != null ? forward : backward != null ? backward : category;
        Road road = new Road(colors);
        // Directionality 1 adds bit 8 and 3 adds bits 8 and 16 (24); any other value leaves the
        // given flags as they are.
        int bandFlags = flags | (directionality == 1 ? 8 : directionality == 3 ? 8 | 16 : 0);
        float width = (float) bias;
        float along = 0;
        // A road of n points gives n - 1 patches; a road with fewer than two points still adds an
        // empty road to its layer.
        for (int i = 0, n = points.size(); i + 1 < n; i++) {
            Patch patch = new Patch(i > 0 ? points.get(i - 1) : null, points.get(i), points.get(i + 1),
                i + 2 < n ? points.get(i + 2) : null, width / 2, along, xScale, bandFlags, category.importance);
            road.patches.add(patch);
            // Along only advances for a positive width, so a zero width keeps every patch at 0
            // instead of dividing by zero.
            if (width > 0) {
                along += patch.length() / width;
            }
        }

        // The z level sits above the importance: z 1 with importance 3 gives 259 and sorts after z
        // 0 with importance 200, which gives 200. Keys of different z levels stay apart only while
        // importance is below 256.
        int key = Math.max(zFrom, zTo) * 256 + category.importance;
        List<Road> layer = layers.get(key);
        if (layer == null) {
            layer = new ArrayList<Road>();
            layers.put(key, layer);
        }
        layer.add(road);
    }

    /**
     * Ends the adding of roads.
     */
    final void finish() {
        finished = true;
    }

    /**
     * Across the road, the texture band is picked by the flags: two-way roads use the lower half,
     * one-way roads the upper quarters. Along the road the coordinate repeats every road width.
     */
    @Override
    public final Patch.Mapping mappingFor(Patch patch) {
        final float offset;
        final float factor;
        // With bit 8 clear the width maps onto 0 to 0.5; with bit 8 set, bit 16 picks 0.75 to 1.0
        // and its absence 0.5 to 0.75.
        if ((patch.flags & 8) == 0) {
            offset = 0f;
            factor = 0.5f;
        } else {
            offset = (patch.flags & 16) != 0 ? 0.75f : 0.5f;
            factor = 0.25f;
        }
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

    /**
     * The triangles of all roads, one child per draw layer; each vertex carries the road's colour
     * as given by the indexer.
     */
    final NodeDescriptor<LayerPointKey> build(ColorIndexer colors) {
        MeshDescriptor<LayerPointKey> mesh = new MeshDescriptor<LayerPointKey>();
        PointStore points = mesh.points;
        for (List<Road> layer : layers.values()) {
            // A new list per bucket, so each layer becomes one child of the mesh; the factory
            // builds a LayerPointKey from a vertex and its point id.
            MappedList<LayerPointKey, Vertex> list = new MappedList<LayerPointKey, Vertex>(
                new VertexKeyFactory<LayerPointKey, Vertex>() {
                    @Override
                    public LayerPointKey create(Vertex value, int id) {
                        return new LayerPointKey(id, value.x, value.y, value.z);
                    }
                });
            for (Road road : layer) {
                // One colour index per road, carried in the z of every vertex.
                int color = colors.indexOf(road.colors);
                for (Patch patch : road.patches) {
                    List<Patch.Corner> corners = patch.triangulate(true, true, this);
                    // Corners come in triples, one per triangle; a zero-length patch gives no
                    // corners and is skipped.
                    for (int i = 0; i + 2 < corners.size(); i += 3) {
                        Patch.Corner a = corners.get(i), b = corners.get(i + 1), c = corners.get(i + 2);
                        // Each vertex is paired with the result of adding its corner to the mesh's
                        // shared point store.
                        list.addTriple(new Vertex(a.x, a.y, color), points.addPoint(a),
                            new Vertex(b.x, b.y, color), points.addPoint(b),
                            new Vertex(c.x, c.y, color), points.addPoint(c));
                    }
                }
            }
            mesh.addLayer(list);
        }
        return mesh;
    }

}
