package com.welrira.opengl;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders entries by the number of occluders of occluded models, in ascending order.
 */
public final class VisibilityComparator implements Comparator {

	@Override
	public final int compare(Object a, Object b) {
		Map.Entry<?, VisibilityInfo> f1 = (Map.Entry<?, VisibilityInfo>)a;
		Map.Entry<?, VisibilityInfo> f2 = (Map.Entry<?, VisibilityInfo>)b;
		VisibilityInfo s1 = f1.getValue();
		VisibilityInfo s2 = f2.getValue();
		// A model that is not occluded counts as having zero occluders, whatever its list holds.
		int a1 = s1.occluded ? s1.occluders.size() : 0;
		int b1 = s2.occluded ? s2.occluders.size() : 0;
		// Equal counts give 0, so compare(a, b) and compare(b, a) agree for
		// ties.
		return (a1 < b1) ? -1 : ((a1 == b1) ? 0 : 1);
	}
}
