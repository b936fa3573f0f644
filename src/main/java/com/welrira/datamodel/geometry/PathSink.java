/*
 * Receiver of paths, each with a float and two bytes, and of finish markers.
 */
package com.welrira.datamodel.geometry;

import java.util.List;

interface PathSink {

    void finish();

    void addPath(List<PathPoint> points, float eleva, byte color, byte index);

}
