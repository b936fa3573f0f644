/*
 * A self-contained label that is both the ranked entry and the located item it refers to. getItem
 * returns the object itself, so one instance fills both roles.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.GeoLocation;
import com.welrira.net.protocol.objects.PublicTransportOrder;
import com.welrira.net.protocol.objects.Waypoint;

import java.util.Collection;
import java.util.Collections;

/**
 * A label at a point, weighted by the given score; its style index is its type.
 */
final class ScoredItem implements NamedItem, LocatedItem {

    private final GeoLocation point;
    private final int type;
    private final String name;
    private final float score;

    ScoredItem(GeoLocation point, int type, String name, float score) {
        this.point = point;
        this.type = type;
        this.name = name;
        this.score = score;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final int getIndex() {
        // Returns the type as well, so all labels of one type share one colour style.
        return type;
    }

    @Override
    public final float getScore() {
        return score;
    }

    @Override
    public final boolean isHighlighted() {
        return false;
    }

    @Override
    public final LocatedItem getItem() {
        return this;
    }

    /**
     * No waypoint lies behind a label, so callers get null here.
     */
    @Override
    public final Waypoint getRecord() {
        return null;
    }

    @Override
    public final Collection<PublicTransportOrder> getItems() {
        // Always an empty list, never null.
        return Collections.emptyList();
    }

    @Override
    public final GeoLocation getPoint() {
        return point;
    }

}
