/*
 * Marks a Locatable without adding any methods to its contract.
 */
package com.welrira.datamodel.maps;

public interface MapFeature extends Locatable {
}
