/*
 * Supplies a GeoLocation together with an EHazeVariant.
 */
package com.welrira.opengl.api;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.EHazeVariant;

public interface HazeVariantSource {
    GeoLocation getLocation();
    EHazeVariant getVariant();
}
