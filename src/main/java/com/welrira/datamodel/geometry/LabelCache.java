package com.welrira.datamodel.geometry;

/**
 * Per-tile labels of one zoom level.
 */
public class LabelCache<T> extends KeyedCache<T> {
}
