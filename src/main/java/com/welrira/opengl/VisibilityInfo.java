/*
 * Holds one model's visibility flags for a frame: whether it is outside the viewport, occluded,
 * occluding the main route or flagged. It also holds the list of occluders, which starts out null.
 */
package com.welrira.opengl;

import com.welrira.opengl.api.HazeVariantSource;

import java.util.List;

public final class VisibilityInfo {

	boolean occluded = false;
	boolean outsideViewport;
	boolean occludingMainRoute;
	boolean flagged;
	List<HazeVariantSource> occluders;

	public VisibilityInfo(boolean out) {
	    outsideViewport = out;
	    occluders = null;
	    occludingMainRoute = false;

	}

	@Override
	public final String toString() {
    // The occluder list prints as "null" when absent; otherwise each occluder is appended on its
    // own line after the header.
    String s = new StringBuilder("VisibilityInfo").
        append(" hashCode: ").append(this.hashCode()).
        append(", isOccluded: ").append(occluded).
        append(", isOutsideOfViewport: ").append(outsideViewport).
        append(", isOccludingMainRoute: ").append(occludingMainRoute).
        append(", occluders: ").append(occluders == null ? "null" : "").toString();
    if (occluders != null) {
        for (HazeVariantSource src : occluders) {
            s = s.concat("\n" + src);
        }
    }
    return s;
	}
}
