/*
 * Contract for turning a ColorPair into an integer index.
 */
package com.welrira.datamodel.maps.compact;

public interface ColorIndexer {

    int indexOf(ColorPair colors);
}
