/*
 * Tests which side of a directed line a point falls on, treating longitude as x and latitude as y.
 */
package com.welrira.opengl;

import com.welrira.datamodel.GeoLocation;

    /**
     * A directed line in a plane.
     *
     */
    final class HalfPlane {

		// Line direction and offset
		private double dx, dy, offset;

		public HalfPlane() {
		}

		public HalfPlane(HalfPlane plane) {
			this.dx = plane.dx;
			this.dy = plane.dy;
			this.offset = plane.offset;
		}

		final void setLine(double x1, double y1, double x2, double y2) {
			dx = x2 - x1;
			dy = y2 - y1;
			offset = dy * x1 - dx * y1;
		}

		final boolean containsPoint(GeoLocation point) {
			return contains(point.getLongitude(), point.getLatitude());
		}

		final boolean contains(double x, double y) {
			// Example: a line from (0,0) to (1,0) gives dx 1, dy 0 and offset 0, so the test
			// becomes y >= 0, and points on the line count as inside.
			return dy * x - dx * y <= offset;
		}
	}
