package com.welrira.datamodel.geometry;

/**
 * Ordered item carrying a score and a highlight flag.
 */
public interface RankedItem extends Comparable<RankedItem> {

    float getScore();

    boolean isHighlighted();

    LocatedItem getItem();

}
