/*
 * Thins a vertex list by having the worker mark dropped entries as -1 in an index array and then
 * packing the survivors to its front, returning the kept original indices in order.
 */
package com.welrira.geo;

import com.welrira.datamodel.FixedPointLocation;

import java.util.List;

public final class PathSimplifier {

	public static int[] filterIndices(final List<FixedPointLocation> vertices, final long tolerance) {
		final int[] indices = new int[vertices.size()];
		for (int i = 0; i < indices.length; i += 1) {
			indices[i] = i;
		}

		final int keptCount = compactKept(vertices, indices, indices.length, tolerance);

		final int[] keepIndices = new int[keptCount];
		System.arraycopy(indices, 0, keepIndices, 0, keepIndices.length);
		return keepIndices;
	}

    public static int compactKept(List<FixedPointLocation> vertices, int[] indices, final int segEnd, long tolerance) {
        // With fewer than three vertices nothing lies between the endpoints, so the count returns
        // unchanged; the worker gets n-1 as its end so it can read one slot past each tested
        // vertex.
        if (segEnd - 0 >= 3) {
            SimplifyWorker.simplifyParallel(vertices, indices, segEnd - 1, tolerance * tolerance);

            int filterPos = 0;
            for (int simplePos = 0; simplePos < indices.length; simplePos += 1) {
                if (indices[simplePos] != -1) {
                    int originalValue = indices[simplePos];
                    // Cleared before writing, so when both positions match the kept value
                    // survives; e.g. [0,-1,2,-1,4] becomes [0,2,4,-1,-1] and 3 is returned.
                    indices[simplePos] = -1;
                    indices[filterPos] = originalValue;
                    filterPos += 1;
                }
            }

            return filterPos;
        }

        return 0 + segEnd;
    }

}
