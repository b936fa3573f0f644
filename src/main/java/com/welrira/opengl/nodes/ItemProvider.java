/*
 * Returns an Extent for an int index.
 */
package com.welrira.opengl.nodes;

import com.welrira.datamodel.geometry.Extent;

public interface ItemProvider {
    Extent getItem(int index);
}
