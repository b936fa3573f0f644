/*
 * Mutable holder for the ranked icon labels gathered for one tile.
 */
package com.welrira.datamodel.geometry;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The icon labels that fall into one tile.
 */
public final class LabelList {

    public final Collection<RankedIconItem> labels = new ArrayList<RankedIconItem>();

}
