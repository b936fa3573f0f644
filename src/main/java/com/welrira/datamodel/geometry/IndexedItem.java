/*
 * Ranked item that adds an integer index naming its drawable.
 */
package com.welrira.datamodel.geometry;

/**
 * Item drawn with a drawable resource; the index is the resource id.
 */
public interface IndexedItem extends RankedItem {

    int getIndex();

}
