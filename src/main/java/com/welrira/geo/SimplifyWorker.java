/*
 * Drops path vertices that lie within a distance tolerance of the segment joining their
 * neighbours, in one left-to-right pass over an index array, either on the calling thread or split
 * across a fixed thread pool. Dropped entries become -1 in the shared array for the caller to
 * pack. Each task writes only to slots strictly inside its own range, so no two tasks write the
 * same entry.
 */
package com.welrira.geo;

import com.welrira.datamodel.FixedPointLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SimplifyWorker {

    private static int minParallelSize = 500;

    static void simplifyParallel(final List<FixedPointLocation> vertices, final int[] indices, final int segEnd, final long toleranceSq) {
        // Leaves one processor free, keeping at least one thread.
        final int numOfThreads = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        final int subVertCount = segEnd - 0;
        final int segSize = (int) (((double) subVertCount / numOfThreads) + 0.5);
        // Splits only when each chunk would exceed 500 entries; e.g. segEnd 3000 on four
        // processors gives three chunks of 1000: [0,1000), [1000,2000), [2000,3000).
        if (segSize > minParallelSize && numOfThreads > 1) {
            final ExecutorService executor = Executors.newFixedThreadPool(numOfThreads);
            int segStart = 0;
            final List<Callable<Object>> tasks = new ArrayList<>();
            for (int taskId = 0; taskId < numOfThreads && segStart < segEnd; taskId += 1) {
                final int st = segStart;
                final int ed = Math.min(segStart + segSize, segEnd);
                tasks.add(new Callable<Object>() {
                    public Object call() {
                        simplifyRange(vertices, indices, st, ed, toleranceSq);
                        return null;
                    }
                });
                segStart = ed;
            }

            try {
                // Blocks until every task ends, so the caller sees all marks before packing.
                executor.invokeAll(tasks);
                executor.shutdown();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            simplifyRange(vertices, indices, 0, segEnd, toleranceSq);
        }
    }

    static void simplifyRange(List<FixedPointLocation> vertices, int[] indices, int segStart, int segEnd, long toleranceSq) {
        // Tests each vertex from segStart+1 to segEnd-1, reading indices[segEnd] as the last right
        // neighbour, so range ends, chunk boundaries included, are never removed.
        if (segStart + 1 != segEnd) {
            for (int vi = segStart + 1; vi < segEnd; ) {

                FixedPointLocation leftEndPt = vertices.get(indices[vi - 1]);
                FixedPointLocation rightEndPt = vertices.get(indices[vi + 1]);
                long leftX = leftEndPt.latitude;
                long leftY = leftEndPt.longitude;
                long rightX = rightEndPt.latitude;
                long rightY = rightEndPt.longitude;
                double dX = rightX - leftX;
                double dY = rightY - leftY;
                double distSq = dX * dX + dY * dY;

                FixedPointLocation midPt = vertices.get(indices[vi]);
                double minDistSq;
                int midX = midPt.latitude;
                int midY = midPt.longitude;
                // Coordinates are integers, so this catches neighbours at the same spot, where the
                // distance to the left one is used.
                if (distSq <= Double.MIN_VALUE) {
                    double relX = midX - leftX;
                    double relY = midY - leftY;
                    minDistSq = relX * relX + relY * relY;
                } else {
                    double x2 = midX - leftX;
                    double y2 = midY - leftY;
                    double midDotDir = x2 * dX + y2 * dY;
                    // A projection before the left end or past the right end takes the nearest
                    // endpoint; otherwise the cross product gives the perpendicular distance, e.g.
                    // ends (0,0),(10,0) and middle (5,3): dot 50, cross -30, 900/100 = 9.
                    if (midDotDir <= 0.0) {
                        double relX = midX - leftX;
                        double relY = midY - leftY;
                        minDistSq = relX * relX + relY * relY;
                    } else if (midDotDir >= distSq) {
                        double relX = midX - rightX;
                        double relY = midY - rightY;
                        minDistSq = relX * relX + relY * relY;
                    } else {
                        double cross = x2 * dY - y2 * dX;
                        minDistSq = cross * cross / distSq;
                    }
                }

                if (minDistSq <= toleranceSq) {
                    indices[vi] = -1;
                    // Skipping the next vertex keeps it as the left neighbour of the one after, so
                    // no neighbour read is ever -1 and no two adjacent vertices go in one pass.
                    vi += 2;
                } else {
                    vi += 1;
                }
            }
        }
    }

    public static int radiusFor(byte zoomLevel) {
        // Subtraction binds tighter than the shift, so level 15 gives 1 << 5 = 32; above 20 Java
        // keeps only the low five bits of the negative count.
        return 1 << 20 - zoomLevel;
    }

}
