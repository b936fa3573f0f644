/*
 * Polygon set stored column-wise: a PolygonStore plus name and category dictionaries, per-polygon
 * indexes into them, and a level per polygon, all read from and written back to a PropertyBag
 * under matching keys. getSegment wraps an index in a new PolygonView that answers from the
 * enclosing arrays. getCursor walks that polygon's parts, while getLandmarks returns the store's
 * vertex set.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.CountedFeature;
import com.welrira.datamodel.maps.RingCursor;
import com.welrira.datamodel.maps.LandmarkSet;
import com.welrira.datamodel.maps.Segmented;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class CompactPolygons extends CompactSegments implements PropertyBagProvider {

    final PolygonStore polygons;

    private final String[] nameDict;
    private final short[] nameIndexes;
    final int[] categoryDict;
    final short[] categoryIndexes;
    final short[] levels;

    public CompactPolygons(PropertyBag bag) {
        this.polygons = new PolygonStore(bag.getBag("polygons"));
        this.nameDict = bag.getStrings("names.dict");
        this.nameIndexes = bag.getShorts("names.idxs");
        this.categoryDict = bag.getInts("category.dict");
        this.categoryIndexes = bag.getShorts("category.idxs");
        this.levels = bag.getShorts("levels");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("polygons", this.polygons);
        bag.putObject("names.dict", this.nameDict);
        bag.putObject("names.idxs", this.nameIndexes);
        bag.putObject("category.dict", this.categoryDict);
        bag.putObject("category.idxs", this.categoryIndexes);
        bag.putObject("levels", this.levels);

        return bag;
    }

    @Override
    final Segmented getSegment(int index) {
        return new PolygonView(index);
    }

    @Override
    public final int size() {
        return this.polygons.polygons.length;
    }

    private final class PolygonView extends CompactAreaBase implements CountedFeature {

        private PolygonView(int index) {
            super(index);
        }

        @Override
        public final int getStart() {
            // Two-step lookup: the per-polygon short picks a dictionary slot and is masked with
            // 0xFFFF so it is read unsigned. A stored -1 becomes slot 65535, so the dictionary can
            // use up to 65536 entries.
            return CompactPolygons.this.categoryDict[CompactPolygons.this.categoryIndexes[this.index] & 0xFFFF];
        }

        @Override
        public final int getEnd() {
            // Unlike the category index, the level short is widened with its sign, so -1 stays -1.
            return CompactPolygons.this.levels[this.index];
        }

        @Override
        public final LandmarkSet getLandmarks() {
            // Same vertex set object for every polygon in the store.
            return CompactPolygons.this.polygons.vertices;
        }

        @Override
        public final RingCursor getCursor() {
            final Polygon polygon = CompactPolygons.this.polygons.polygons[this.index];
            return new Polygon.PolygonIterator(polygon.parts);
        }
    }
}
