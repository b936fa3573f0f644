package com.welrira.j.contracts;

import com.welrira.datamodel.GeoLocation;

/**
 * Supplies one GeoLocation model.
 */
public interface DataSupplier {

    GeoLocation getDataModel();
}
