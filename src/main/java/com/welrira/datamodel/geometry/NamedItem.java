/*
 * Adds the text, placement type and style index that a label needs to a ranked item.
 */
package com.welrira.datamodel.geometry;

/**
 * A map label. The type is 1 or 2 for labels along lines and 4 for point labels (shields); the
 * index picks the label's colour style.
 */
public interface NamedItem extends RankedItem {

    String getName();

    int getType();

    int getIndex();

}
