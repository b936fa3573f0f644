/*
 * Groups Primitive parts into a polygon and provides a cursor that walks the index lists ring by
 * ring. Callers check hasRing, read points with hasMore, getValue and advance, then call nextRing
 * to move to the next part.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.datamodel.maps.RingCursor;

final class Polygon {
	final Primitive[] parts;

	Polygon(Primitive[] parts) {
		this.parts = parts;
	}

	static final class PolygonIterator implements RingCursor {
		private final Primitive[] rings;
		private int ringIndex;
		private int pointIndex;
		private int type;
		private int[] points;

		/**
		 * Loads the first ring only when there is one; the cursor starts at ring 0, point 0.
		 */
		PolygonIterator(Primitive[] rings) {
			this.rings = rings;
			if (rings.length > 0) {
				loadRing();
			}
		}

		@Override
		public final boolean hasMore() {
			return this.pointIndex < this.points.length;
		}

		@Override
		public final boolean hasRing() {
			return this.ringIndex < this.rings.length;
		}

		@Override
		public final void advance() {
			this.pointIndex++;
		}

		/**
		 * Loads the next ring's indices and type only while one remains, then restarts the point
		 * position at 0 for it.
		 */
		@Override
		public final void nextRing() {
			this.ringIndex++;
			if (this.ringIndex < this.rings.length) {
				loadRing();
			}
			this.pointIndex = 0;
		}

		private void loadRing() {
			Primitive p = this.rings[this.ringIndex];
			this.points = p.indices;
			this.type = p.type;
		}

		@Override
		public final int getValue() {
			return this.points[this.pointIndex];
		}

		@Override
		public final int getType() {
			return this.type;
		}
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer("Poly(");
		// Parts are joined by commas inside "Poly(" and ")", using each Primitive's own text form.
		int length = parts.length;
		for(int i = 0; i < length; ++i) {
			s.append(parts[i]);
			if(i+1 < length) s.append(',');
		}
		return s.append(')').toString();
	}

}
