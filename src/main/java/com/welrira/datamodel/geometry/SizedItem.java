/*
 * Pairs a located item with a resource id that is returned as its index; every instance has the
 * same score of 1.
 */
package com.welrira.datamodel.geometry;

/**
 * An item shown with the drawable resource of the given id.
 */
public class SizedItem implements IndexedItem {

    private final LocatedItem item;
    private final int identifier;

    public SizedItem(LocatedItem item, int identifier) {
        this.item = item;
        this.identifier = identifier;
    }

    @Override
    public final int getIndex() {
        return identifier;
    }

    @Override
    public final float getScore() {
        return 1f;
    }

    /**
     * Not final, unlike the other methods, so a subclass can mark its items as highlighted.
     */
    @Override
    public boolean isHighlighted() {
        return false;
    }

    @Override
    public final LocatedItem getItem() {
        return item;
    }

}
