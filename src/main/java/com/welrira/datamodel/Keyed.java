/*
 * Item that exposes a single long value as its key.
 */
package com.welrira.datamodel;

public interface Keyed {
    long getKey();
}
