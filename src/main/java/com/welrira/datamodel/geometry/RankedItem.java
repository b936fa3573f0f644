package com.welrira.datamodel.geometry;

/**
 * Ordered item carrying a score and a highlight flag.
 */
public interface RankedItem extends Comparable<RankedItem> {

    float getScore();

    boolean isHighlighted();

    LocatedItem getItem();

    /**
     * Highlighted items rank above the others; otherwise the higher score ranks higher.
     */
    @Override
    default int compareTo(RankedItem other) {
        if (isHighlighted() != other.isHighlighted()) {
            return isHighlighted() ? 1 : -1;
        }
        return Float.compare(getScore(), other.getScore());
    }

}
