/*
 * Holds the scale, offset point, per-variant bounds and entry given to its constructor and returns
 * them through HazeMetrics. The references are returned as stored, so callers share the same Point
 * and map.
 */
package com.welrira.opengl;

import android.graphics.Point;
import android.graphics.Rect;

import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeMetrics;

import java.util.Map;

public final class HazeBillboardInfo implements HazeMetrics {

	private float scale;
	private Point anchor;
	private Map<EHazeVariant, Rect> variantRects;
	private HazeEntry haze;
	
	public HazeBillboardInfo(float scale, Point anchor, Map<EHazeVariant, Rect> rotatedRects, HazeEntry haze) {
		this.scale = scale;
		this.anchor = anchor;
		this.variantRects = rotatedRects;
		this.haze = haze;
	}
	
	@Override 
	public final float getScale() {
		return scale;
	}
	
	@Override
	public final Point getOffset() {
		return anchor;
	}
	
	@Override
	public final Map<EHazeVariant, Rect> getBounds() {
		return variantRects;
	}
	
	@Override
	public final HazeEntry getEntry() {
		return haze;
	}
}
