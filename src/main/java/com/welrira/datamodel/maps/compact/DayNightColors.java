/*
 * Colour pair with an identifier, read from a PropertyBag under identifier, day.color and
 * night.color and written back under the same keys; the day colour serves as primary and the night
 * colour as secondary.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class DayNightColors implements ColorPair, PropertyBagProvider {
    public final int identifier;
    private final int dayColor;
    private final int nightColor;

    /**
     * Private, so instances come only from load, which returns null for a null holder.
     */
    private DayNightColors(PropertyBag bag) {
        this.identifier = bag.getInt("identifier");
        this.dayColor = bag.getInt("day.color");
        this.nightColor = bag.getInt("night.color");
    }

    public static DayNightColors load(BagHolder holder) {
        return holder != null ? new DayNightColors(holder.getBag()) : null;
    }

    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putInt("identifier", this.identifier);
        bag.putInt("day.color", this.dayColor);
        bag.putInt("night.color", this.nightColor);

        return bag;
    }

    @Override
    public final int primaryColor() {
        return this.dayColor;
    }

    @Override
    public final int secondaryColor() {
        return this.nightColor;
    }

    @Override
    public final String toString() {
        // Colours print as six uppercase hex digits, e.g. a day colour of 255 shows as #0000FF.
        return String.format("%s[id=%d, cv=#%06X|#%06X]", this.getClass().getSimpleName(), this.identifier, this.dayColor, this.nightColor);
    }
}
