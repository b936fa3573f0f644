/*
 * Declares a test that accepts or rejects a single MapItem.
 */
package com.welrira.ui.model;

public interface ItemFilter {

    public boolean accepts(final MapItem item);
}
