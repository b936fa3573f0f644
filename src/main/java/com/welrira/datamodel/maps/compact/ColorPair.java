/*
 * Contract for a pair of int colours, a primary and a secondary one.
 */
package com.welrira.datamodel.maps.compact;

public interface ColorPair {

    int primaryColor();

    int secondaryColor();
}
