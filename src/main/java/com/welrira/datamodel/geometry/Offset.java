/*
 * Holds an x and a y offset as two immutable floats.
 */
package com.welrira.datamodel.geometry;

class Offset {
    final float offsetX;
    final float offsetY;

    Offset(float lineiarX, float lineiarY) {
        this.offsetX = lineiarX;
        this.offsetY = lineiarY;
    }

}
