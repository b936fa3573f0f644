/*
 * Visits the map items of one tile. It passes road segments, with their colors, bias and label
 * sinks, to a SegmentBuffer while collecting street names and route numbers into two ClusterIndex
 * instances. After all visits, rebuildIndexes finishes the buffer and selects label items from
 * both indexes, which getPrimary and getSecondary expose.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.maps.LandmarkedItem;
import com.welrira.datamodel.maps.Locatable;
import com.welrira.datamodel.maps.RoadSegment;
import com.welrira.datamodel.maps.Segmented;
import com.welrira.datamodel.maps.Visitor;
import com.welrira.datamodel.maps.compact.RoadCategory;
import com.welrira.datamodel.maps.compact.ColorLevel;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class TileIndex implements Visitor {

    final TileId source;

    private final ValueSampler projector;

    protected final SegmentBuffer store;

    private final List<NamedItem> primary;
    private final List<NamedItem> secondary;

    private final ClusterIndex primaryIndex;
    private final ClusterIndex secondaryIndex;

    TileIndex(TileId segment, ValueSampler primaryMap) {
        this.source = segment;
        this.projector = primaryMap;
        this.store = new SegmentBuffer();
        this.primary = new ArrayList<NamedItem>();
        this.secondary = new ArrayList<NamedItem>();
        this.primaryIndex = new ClusterIndex();
        this.secondaryIndex = new ClusterIndex();
    }

    /**
     * Must follow all visits, since cluster lengths are cached when selection first runs. It takes
     * up to 60 street-name items at 4 per cluster and 30 route-number items at 5 per cluster, and
     * a second call appends again.
     */
    void rebuildIndexes() {
        this.store.finish();
        primary.addAll(primaryIndex.selectItems(60, 4, 2));
        secondary.addAll(secondaryIndex.selectItems(30, 5, 4));
    }

    @Override
    public void visit(Segmented path) {

    }

    @Override
    public void visit(Locatable placemark) {

    }

    @Override
    public void visit(LandmarkedItem geometry) {
        // Only road segments are indexed. Other landmarked items are ignored, as are the other two
        // visit kinds.
        if (!(geometry instanceof RoadSegment)) {
            return;
        }
        RoadSegment road = (RoadSegment) geometry;
        RoadCategory category = projector.getCategory(road.getClassId());
        ColorLevel forward = projector.getRoadData(road.getDynamicForward());
        ColorLevel backward = projector.getRoadData(road.getDynamicBackward());
        // When this is false, the forward and backward colors swap places in addSegment.
        boolean direct = road.isRhsDriving();
        int level = category.importance;
        byte zoom = source.level;
        double bias = projector.getValue(zoom, level);
        boolean lanesForward = road.getForwardLanes() != 0;
        boolean lanesBackward = road.getBackwardLanes() != 0;
        byte directionality = 0;
        // marks roads whose lane counts differ by direction
        boolean isImportant = (zoom > 14)
            || (level > 2 && zoom > 12);
        // At zoom 13 and level 3, forward lanes with none backward yield 1, and backward lanes
        // only yield 3. Level 2 at zoom 13 yields 0.
        if (isImportant && (lanesForward != lanesBackward)) {
            directionality = (byte) 1;
            if (lanesBackward) {
                directionality = (byte) 3;
            }
        }
        PointSink secondaryAddress = null;
        String routeNumbers = road.getRoadNumber();
        if (routeNumbers != null) {
            // rejoins the non-blank '/'-separated parts
            StringBuilder joined = new StringBuilder();
            // A slash is written only between kept parts, so blank parts leave no doubled or
            // trailing slashes.
            for (String part : StringUtils.split(routeNumbers, '/')) {
                String trimmed = part.trim();
                if (trimmed.length() > 0) {
                    if (joined.length() > 0) {
                        joined.append('/');
                    }
                    joined.append(trimmed);
                }
            }
            if (joined.length() > 0) {
                // ClusterIndex passes 0.2 and 0.6 to GeoPoints.interpolate, so route-number and
                // name candidates sit at different points along each segment. The road's
                // importance becomes the track weight.
                secondaryAddress = secondaryIndex.addPoint(joined.toString(),
                    level, 0.2f);
            }
        }
        PointSink primaryAddress = null;
        String name = road.getStreetName();
        if (name != null && name.trim().length() > 0) {
            primaryAddress = primaryIndex.addPoint(name.trim(), level, 0.6f);
        }
        // Either sink is null when the road has no usable number or name.
        store.addSegment(source,
            new SegmentIterable(road.getLandmarks()), category, direct ? forward
                : backward, direct ? backward : forward, road.getZFrom(),
            road.getZTo(), bias, secondaryAddress, primaryAddress,
            directionality, 0);
    }

    public Collection<NamedItem> getPrimary() {
        // Read-only views of the live lists.
        return Collections.unmodifiableCollection(primary);
    }

    public final Collection<NamedItem> getSecondary() {
        return Collections.unmodifiableCollection(secondary);
    }

}
