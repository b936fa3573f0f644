/*
 * Joins the lookup and palette contracts into one style type.
 */
package com.welrira.datamodel.maps.compact;

public interface CompactStyle extends CompactLookup, CompactPaletteSource {

}
