/*
 * Item with a GeoLocation position, an EHazeVariant, a HazeState, a name, a Rect, an int level and
 * HazeRouteData. Position, variant and state have setters.
 */
package com.welrira.opengl.api;

import android.graphics.Rect;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.EHazeVariant;
import com.welrira.opengl.HazeState;

public interface HazeEntry {

    public HazeRouteData getSegment();

    /**
     * Declared to return Void, so an implementation can only return null.
     */
    public Void setVariant(EHazeVariant variant);

    public void setPosition(GeoLocation location);

    public void setState(HazeState s);

    public EHazeVariant getVariantValue();

    public String getName();

    public Rect getBounds();

    public int getLevel();

    public GeoLocation getPosition();

    public HazeState getState();

}
