/*
 * Wraps another ToggleableSource and passes every call through unchanged. All methods are final
 * except getColorLevel. getRoadData is routed through that method rather than straight to the
 * delegate, so one override in a subclass changes both answers.
 */
package com.welrira.datamodel.geometry;

import com.welrira.datamodel.maps.compact.RoadCategory;
import com.welrira.datamodel.maps.compact.ColorLevel;
import com.welrira.datamodel.maps.compact.ColorPair;
import com.welrira.datamodel.maps.compact.LimitSign;

/**
 * Forwards to another map style; subclasses change single answers. Road traffic colours are read
 * through getColorLevel, so overriding it changes them everywhere.
 */
public class ScaledModel implements ToggleableSource {

    private final ToggleableSource delegate;

    public ScaledModel(ToggleableSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public final RoadCategory getCategory(int index) {
        return delegate.getCategory(index);
    }

    @Override
    public final ColorLevel getRoadData(int index) {
        // The road index is passed on unchanged as the colour level.
        return getColorLevel(index);
    }

    @Override
    public final LimitSign getPlaceAt(int index) {
        return delegate.getPlaceAt(index);
    }

    @Override
    public final double getValue(byte region, int index) {
        return delegate.getValue(region, index);
    }

    @Override
    public final ColorPair fillColors(int level) {
        return delegate.fillColors(level);
    }

    @Override
    public final ColorPair outlineColors(int level) {
        return delegate.outlineColors(level);
    }

    @Override
    public final ColorPair defaultColors() {
        return delegate.defaultColors();
    }

    @Override
    public final ColorPair getBackgroundColors() {
        return delegate.getBackgroundColors();
    }

    @Override
    public final boolean showsRoadBorders() {
        return delegate.showsRoadBorders();
    }

    @Override
    public ColorLevel getColorLevel(int level) {
        // The only method a subclass can replace; by default it gives the delegate's answer.
        return delegate.getColorLevel(level);
    }

}
