/*
 * Holds the data for a warnings row in a maneuver list and tags it with the WARNINGS type. The
 * data is the caller's list of WarningItem entries, kept by reference, and each entry pairs a list
 * of icons with a count.
 */
package com.welrira.ui.activity.misc;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public final class WarningsListItemHolder implements IManeuverListItemHolder {

    public static final class WarningItem {
        public final ArrayList<Drawable> icons = new ArrayList<Drawable>();
        public int count;
    }

    final ArrayList<WarningItem> warnings;

    public WarningsListItemHolder(ArrayList<WarningItem> warnings) {
        this.warnings = warnings;
    }

    @Override
    public final Type getType() {
        return Type.WARNINGS;
    }
}
