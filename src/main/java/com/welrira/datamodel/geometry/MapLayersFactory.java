/*
 * Turns one tile's map data into a MapLayers by running a single visitor over six traversals and
 * then building the result. The visitor sorts items by interface. Road segments go to a road
 * index, tracks and area outlines become thin quad lines, and area fills become triangles grouped
 * by level. Names, places and warnings become labels and icons. Coordinates are kept in degrees
 * relative to the tile origin. All state lives in the visitor for one create call, and build must
 * follow the six passes because it reads what they collected.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.items.LocationMirror;
import com.welrira.datamodel.maps.Countable;
import com.welrira.datamodel.maps.CountedFeature;
import com.welrira.datamodel.maps.RingCursor;
import com.welrira.datamodel.maps.LandmarkSet;
import com.welrira.datamodel.maps.LandmarkedItem;
import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.MapEntry;
import com.welrira.datamodel.maps.NamedPlace;
import com.welrira.datamodel.maps.ProtoLocatable;
import com.welrira.datamodel.maps.RoadSegment;
import com.welrira.datamodel.maps.Segmented;
import com.welrira.datamodel.maps.Visitor;
import com.welrira.datamodel.maps.compact.ColorIndexer;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.model.IdPredicate;
import com.welrira.net.protocol.objects.Warning;
import com.welrira.opengl.nodes.PairKey;
import com.welrira.ui.graphics.icons.IconStoreKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the render model of one tile from the six passes of its layer: admin area names,
 * landscape areas, places, roads, tracks and road warnings.
 */
public final class MapLayersFactory {

    private MapLayersFactory() {
    }

    public static MapLayers create(TileLayer layer, long validUntil, ToggleableSource model,
        ColorIndexer colors, TileId tile, IdPredicate categoryFilter) {
        TileVisitor visitor = new TileVisitor(model, colors, tile, categoryFilter);
        int code = tile.code;
        // All passes share one visitor, so their order sets the order of items within each
        // collected list.
        layer.getTraversalFirst().traverseIndex(code, visitor);
        layer.getTraversalSecond().traverseIndex(code, visitor);
        layer.getTraversalThird().traverseIndex(code, visitor);
        layer.getTraversalFourth().traverseIndex(code, visitor);
        layer.getTraversalFifth().traverseIndex(code, visitor);
        layer.getTraversalSixth().traverseIndex(code, visitor);
        // validUntil becomes the MapLayers timestamp.
        return visitor.build(validUntil);
    }

    private static final class TileVisitor implements Visitor {

        private final ToggleableSource model;
        private final ColorIndexer colors;
        /**
         * Collects road segments and later supplies the road mesh and both road label sets.
         */
        private final TileIndex roads;
        private final CandidateSampler places;
        private final List<NamedItem> areaNames = new ArrayList<NamedItem>();
        private final List<RankedIconItem> warnings = new ArrayList<RankedIconItem>();
        /**
         * The TreeMap keeps levels in ascending order, which build uses as the layer drawing
         * order.
         */
        private final Map<Integer, MappedList<PairKey, Integer>> areas = new TreeMap<Integer, MappedList<PairKey, Integer>>();
        /**
         * Separate meshes keep filled areas apart from lines; every line quad goes into the one
         * lines list.
         */
        private final MeshDescriptor<PairKey> areaMesh = new MeshDescriptor<PairKey>();
        private final MeshDescriptor<PairKey> lineMesh = new MeshDescriptor<PairKey>();
        private final MappedList<PairKey, Integer> lines = newList();
        private final double originLatitude;
        private final double originLongitude;
        private final float xScale;
        private final float lineHalfWidth;

        TileVisitor(ToggleableSource model, ColorIndexer colors, TileId tile, IdPredicate categoryFilter) {
            this.model = model;
            this.colors = colors;
            this.roads = new TileIndex(tile, model);
            this.places = new CandidateSampler(categoryFilter);
            this.originLatitude = tile.getLatitude();
            this.originLongitude = tile.getLongitude();
            // Cosine of the origin latitude: a degree of longitude spans this fraction of a degree
            // of latitude, for example 0.5 at 60 degrees. It keeps line widths even in both
            // directions.
            this.xScale = (float) Math.cos(Math.toRadians(originLatitude));
            // A quarter of the narrowest road width, so a line is half as wide as that road; with
            // DefaultModel at level 12 this is about 0.000086 degrees.
            this.lineHalfWidth = (float) (model.getValue(tile.level, 0) / 4);
        }

        private static MappedList<PairKey, Integer> newList() {
            return new MappedList<PairKey, Integer>(new VertexKeyFactory<PairKey, Integer>() {
                @Override
                public PairKey create(Integer value, int id) {
                    // Each triangle corner is keyed by its point id and its color value.
                    return new PairKey(id, value);
                }
            });
        }

        /**
         * Roads and tracks.
         */
        @Override
        public final void visit(LandmarkedItem item) {
            // RoadSegment is tested first, so a road that is also Countable goes to the road
            // index; other item kinds are ignored.
            if (item instanceof RoadSegment) {
                roads.visit(item);
            } else if (item instanceof Countable) {
                // A track's colour comes from the outline colours of its rank, turned into a
                // palette index.
                int color = colors.indexOf(model.outlineColors(((Countable) item).getRank()));
                LandmarkSet shape = item.getLandmarks();
                List<float[]> points = new ArrayList<float[]>(shape.size());
                for (int i = 0; i < shape.size(); i++) {
                    points.add(toLocal(shape.get(i)));
                }
                addLine(points, false, color);
            }
        }

        /**
         * Admin area names, places and road warnings.
         */
        @Override
        public final void visit(Locatable item) {
            // The first match wins, in the order warning, place, area name; other Locatables are
            // dropped.
            if (item instanceof ProtoLocatable) {
                Warning warning = ((ProtoLocatable) item).getProtoData();
                // The warning's id is narrowed to int, and its type id becomes the icon
                // identifier, which IconItem also reports as priority.
                warnings.add(new IconItem(new LocationMirror((int) warning.id, item.getPoint()),
                    IconStoreKind.WARNING, warning.typeId));
            } else if (item instanceof NamedPlace) {
                NamedPlace place = (NamedPlace) item;
                // A place is kept when no filter model is set or when the model enables its
                // identifier.
                if (places.model == null || places.model.isEnabled(place.getIdentifier())) {
                    places.candidates.add(new CandidateSampler.Candidate(place));
                }
            } else if (item instanceof MapEntry) {
                String name = ((MapEntry) item).getName();
                // Blank names are skipped, and the label is stored trimmed.
                if (name != null && name.trim().length() > 0) {
                    areaNames.add(new ScoredItem(item.getPoint(), 1, name.trim(), 1f));
                }
            }
        }

        /**
         * Landscape areas: triangle lists, strips and fans are filled in the colour of the
         * area's category and drawn by level; line primitives become outlines.
         */
        @Override
        public final void visit(Segmented item) {
            int category = 0;
            int level = 0;
            // Without CountedFeature data, category and level both default to 0.
            if (item instanceof CountedFeature) {
                category = ((CountedFeature) item).getStart();
                level = ((CountedFeature) item).getEnd();
            }
            LandmarkSet landmarks = item.getLandmarks();
            RingCursor cursor = item.getCursor();
            while (cursor.hasRing()) {
                int type = cursor.getType();
                List<float[]> ring = new ArrayList<float[]>();
                while (cursor.hasMore()) {
                    ring.add(toLocal(landmarks.get(cursor.getValue())));
                    cursor.advance();
                }
                // The cursor moves to the next ring before the switch, so every ring is consumed
                // even when its type is skipped.
                cursor.nextRing();
                switch (type) {
                    case 1:
                        // Type 1 pairs points into separate segments: 5 points give segments 0-1
                        // and 2-3, and point 4 is dropped.
                        for (int i = 0; i + 1 < ring.size(); i += 2) {
                            addLine(ring.subList(i, i + 2), false, colors.indexOf(model.outlineColors(category)));
                        }
                        break;
                    case 2:
                    case 3:
                        // Type 2 closes the ring back to its first point; type 3 leaves it open.
                        addLine(ring, type == 2, colors.indexOf(model.outlineColors(category)));
                        break;
                    case 4:
                    case 5:
                    case 6:
                        // Types 4 to 6 are fills, coloured from fillColors and grouped by level.
                        addArea(ring, type, level, colors.indexOf(model.fillColors(category)));
                        break;
                    default:
                        break;
                }
            }
        }

        private float[] toLocal(GeoLocation point) {
            // Subtracting in double before narrowing to float keeps precision for the small
            // offsets inside the tile; x is longitude and y is latitude.
            return new float[] { (float) (point.getLongitude() - originLongitude),
                (float) (point.getLatitude() - originLatitude) };
        }

        private void addTriangle(MeshDescriptor<PairKey> mesh, MappedList<PairKey, Integer> list,
            float[] a, float[] b, float[] c, int color) {
            PointStore points = mesh.points;
            // Each corner is added to the mesh point store, and its returned id is paired with the
            // color.
            list.addTriple(color, points.addPointXY(a[0], a[1]), color, points.addPointXY(b[0], b[1]),
                color, points.addPointXY(c[0], c[1]));
        }

        private void addArea(List<float[]> ring, int type, int level, int color) {
            MappedList<PairKey, Integer> list = areas.get(level);
            // A level's list is created on first use, even when the ring yields no triangles.
            if (list == null) {
                list = newList();
                areas.put(level, list);
            }
            int n = ring.size();
            if (type == 4) {
                // Independent triangles: 7 points give (0,1,2) and (3,4,5), and point 6 is
                // dropped.
                for (int i = 0; i + 2 < n; i += 3) {
                    addTriangle(areaMesh, list, ring.get(i), ring.get(i + 1), ring.get(i + 2), color);
                }
            } else if (type == 5) {
                // A strip of 5 points gives (0,1,2), (2,1,3) and (2,3,4).
                for (int i = 0; i + 2 < n; i++) {
                    // every other triangle of a strip is turned to keep one winding
                    if ((i & 1) == 0) {
                        addTriangle(areaMesh, list, ring.get(i), ring.get(i + 1), ring.get(i + 2), color);
                    } else {
                        addTriangle(areaMesh, list, ring.get(i + 1), ring.get(i), ring.get(i + 2), color);
                    }
                }
            } else {
                // Fan around point 0: 5 points give (0,1,2), (0,2,3) and (0,3,4).
                for (int i = 1; i + 1 < n; i++) {
                    addTriangle(areaMesh, list, ring.get(0), ring.get(i), ring.get(i + 1), color);
                }
            }
        }

        /**
         * A thin line of quads; with closed the last point is joined to the first.
         */
        private void addLine(List<float[]> points, boolean closed, int color) {
            int n = points.size();
            // An open line of n points has n - 1 segments; with fewer than 2 points nothing is
            // drawn, open or closed.
            int segments = closed ? n : n - 1;
            for (int i = 0; i < segments; i++) {
                float[] a = points.get(i);
                float[] b = points.get((i + 1) % n);
                // dx is scaled into latitude-equivalent units so the length and normal are
                // measured evenly in both directions.
                float dx = (b[0] - a[0]) * xScale;
                float dy = b[1] - a[1];
                float length = (float) Math.hypot(dx, dy);
                if (length == 0) {
                    // Zero-length segments are skipped, which avoids dividing by zero below.
                    continue;
                }
                // The unit normal times the half width is turned back into longitude degrees by
                // dividing by xScale. For a north-running segment at 60 degrees, the offset is
                // twice lineHalfWidth in longitude.
                float ox = -dy / length * lineHalfWidth / xScale;
                float oy = dx / length * lineHalfWidth;
                float[] al = { a[0] + ox, a[1] + oy };
                float[] ar = { a[0] - ox, a[1] - oy };
                float[] bl = { b[0] + ox, b[1] + oy };
                float[] br = { b[0] - ox, b[1] - oy };
                // Two triangles form the quad al, ar, br, bl; segments are not joined at corners.
                addTriangle(lineMesh, lines, al, ar, br, color);
                addTriangle(lineMesh, lines, al, br, bl, color);
            }
        }

        final MapLayers build(long validUntil) {
            // Roads are finalised first, before their labels and mesh are read below.
            roads.rebuildIndexes();
            // Area levels are added in ascending order, then all line quads as a single layer.
            for (MappedList<PairKey, Integer> list : areas.values()) {
                areaMesh.addLayer(list);
            }
            lineMesh.addLayer(lines);

            // Area names come before the road primary labels, and sampled places come before
            // warnings.
            Collection<NamedItem> lineLabels = new ArrayList<NamedItem>(areaNames);
            lineLabels.addAll(roads.getPrimary());
            Collection<RankedIconItem> icons = new ArrayList<RankedIconItem>(places.sample());
            icons.addAll(warnings);
            // The road store becomes the area data, the landscape mesh the primary elements and
            // the lines the secondary elements.
            return new MapLayers(validUntil, lineLabels, roads.getSecondary(), icons,
                roads.store.build(colors), areaMesh, lineMesh);
        }

    }

}
