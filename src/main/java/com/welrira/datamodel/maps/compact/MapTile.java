/*
 * Base tile data read from a PropertyBag: a TileId, admin areas, road data, optional labels and a
 * validUntil long that also serves as the Keyed key. toBag writes the same keys the constructor
 * reads, and FullTile overrides both toBag and toString to add its own fields.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.Keyed;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public class MapTile implements Keyed, PropertyBagProvider {
    public final TileId tileId;
    final CompactLandmarks adminAreas;
    final RoadData roads;
    final CompactCategorizedLandmarks labels;
    public final long validUntil;

    public MapTile(PropertyBag bag) {
        this.tileId = new TileId(bag.getBag("tile.id"));
        this.adminAreas = new CompactLandmarks(bag.getBag("admin.areas"));
        this.roads = new RoadData(bag.getBag("roads"));
        final PropertyBag labelBag = bag.getBag("labels");
        // Labels are optional: a missing "labels" sub-bag leaves the field null.
        this.labels = labelBag != null ? new CompactCategorizedLandmarks(labelBag) : null;
        this.validUntil = bag.getLong("valid.until");
    }



    /**
     * Wraps the warnings of the road data's dynamic part in a new ObjectLayer on each call;
     * without dynamic data the list is null, which ObjectLayer counts as zero items.
     */
    public final ObjectLayer getRoads() {
        return new ObjectLayer(roads.dynamicData != null ? roads.dynamicData.warnings : null);
    }

    /**
     * The key is validUntil, not the tile identity, so two different tiles can share a key.
     */
    @Override public final long getKey() { return validUntil; }

    /**
     * Not final, so FullTile can call it first and add its keys to the bag it returns.
     */
    @Override public PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("tile.id", tileId);
        bag.putBag("admin.areas", adminAreas);
        bag.putBag("roads", roads);
        bag.putBag("labels", labels);
        bag.putLong("valid.until", validUntil);

        return bag;
    }

    @Override public String toString() {
        return "{" +
                "identifier=" + tileId +
                ", adminAreas=" + adminAreas +
                ", roads=" + roads +
                ", labels=" + labels +
                ", validUntil=" + validUntil +
                '}';
    }
}
