/*
 * Pairs a DrawableKey that describes an icon with the located item behind it.
 */
package com.welrira.ui.graphics;

import com.welrira.datamodel.geometry.LocatedItem;

public interface DrawableSource {

    public DrawableKey getDrawableKey();

    public LocatedItem getSource();
}
