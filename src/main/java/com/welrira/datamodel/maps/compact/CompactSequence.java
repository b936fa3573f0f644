/*
 * Abstract base giving compact collections a package-private element count.
 */
package com.welrira.datamodel.maps.compact;

public abstract class CompactSequence {

    abstract int size();
}
