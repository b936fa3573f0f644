/*
 * Immutable bundle of one tile's render output, built by MapLayersFactory and read through getters
 * only. The three label and icon collections are read-only views. The three node descriptors are
 * passed through as given: the road mesh as area data, then the landscape areas, then the lines.
 */
package com.welrira.datamodel.geometry;

import com.welrira.opengl.nodes.LayerPointKey;
import com.welrira.opengl.nodes.NodeDescriptor;
import com.welrira.opengl.nodes.PairKey;

import java.util.Collection;
import java.util.Collections;

/**
 * What one tile draws: the roads, the filled areas, the lines, the labels and the icons.
 */
public final class MapLayers {

    private final long timestamp;
    private final Collection<NamedItem> lineLabels;
    private final Collection<NamedItem> pointLabels;
    private final Collection<RankedIconItem> iconItems;
    private final NodeDescriptor<LayerPointKey> areaData;
    private final NodeDescriptor<PairKey> primaryElements;
    private final NodeDescriptor<PairKey> secondaryElements;

    /**
     * Package-private so only this package assembles tiles; the argument order matches the call in
     * MapLayersFactory.build.
     */
    MapLayers(long timestamp, Collection<NamedItem> lineLabels, Collection<NamedItem> pointLabels,
        Collection<RankedIconItem> iconItems, NodeDescriptor<LayerPointKey> areaData,
        NodeDescriptor<PairKey> primaryElements, NodeDescriptor<PairKey> secondaryElements) {
        this.timestamp = timestamp;
        // These are views, not copies: later changes to the passed lists would show through. build
        // passes lists it creates fresh for this call as the line labels and icons.
        this.lineLabels = Collections.unmodifiableCollection(lineLabels);
        this.pointLabels = Collections.unmodifiableCollection(pointLabels);
        this.iconItems = Collections.unmodifiableCollection(iconItems);
        this.areaData = areaData;
        this.primaryElements = primaryElements;
        this.secondaryElements = secondaryElements;
    }

    /**
     * The time the tile's data is valid until.
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Place names (type 1) and street names (type 2).
     */
    public final Collection<NamedItem> getLineLabels() {
        return lineLabels;
    }

    /**
     * Road numbers shown on shields (type 4).
     */
    public final Collection<NamedItem> getPointLabels() {
        return pointLabels;
    }

    public final Collection<RankedIconItem> getIconItems() {
        return iconItems;
    }

    /**
     * The roads, widened by the road shader.
     */
    public final NodeDescriptor<LayerPointKey> getAreaData() {
        return areaData;
    }

    /**
     * The filled landscape areas.
     */
    public final NodeDescriptor<PairKey> getPrimaryElements() {
        return primaryElements;
    }

    /**
     * Tracks and area outlines, drawn over the areas.
     */
    public final NodeDescriptor<PairKey> getSecondaryElements() {
        return secondaryElements;
    }

}
