/*
 * Declares int index conversions toLogical and toPhysical plus a size.
 */
package com.welrira.utils;

public interface IndexMapping {
    int toLogical(int index);

    int toPhysical(int index);

    int size();
}
