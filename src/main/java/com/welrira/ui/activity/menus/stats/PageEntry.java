/*
 * Holds a page index, its parcelable payload and a highlight flag; the public constructor leaves
 * highlighted false.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcelable;

public final class PageEntry {
    final int index;
    final Parcelable payload;
    final boolean highlighted;

    public PageEntry(int index, Parcelable payload) {
        this(index, payload, false);
    }

    PageEntry(int index, Parcelable payload, boolean highlighted) {
        this.index = index;
        this.payload = payload;
        this.highlighted = highlighted;
    }
}
