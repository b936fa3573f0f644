/*
 * A fixed array of DayNightColors brushes plus a separate ground colour, read from a PropertyBag
 * by load and written back under the same keys by toBag.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class BrushSet extends FixedArrayCollection<DayNightColors> {
    /**
     * Shared instance with no brushes and a null ground.
     */
    public static final BrushSet EMPTY = new BrushSet();

    public DayNightColors ground;

    private BrushSet() {
        this(new DayNightColors[0], null);
    }

    private BrushSet(DayNightColors[] items, DayNightColors ground) {
        super(items);
        this.ground = ground;
    }

    private BrushSet(PropertyBag bag) {
        this(parseBrushes(bag.getBags("brushes")), DayNightColors.load(bag.getBag("ground")));
    }

    /**
     * A null holder gives null rather than EMPTY.
     */
    public static BrushSet load(BagHolder holder) {
        return holder != null ? new BrushSet(holder.getBag()) : null;
    }

    /**
     * Maps each nested bag to a brush in order, so the result has exactly as many entries as there
     * are bags.
     */
    private static DayNightColors[] parseBrushes(PropertyBag[] bags) {
        final DayNightColors[] brushes = new DayNightColors[bags.length];

        for (int i = 0; i < brushes.length; i++) {
            brushes[i] = DayNightColors.load(bags[i]);
        }

        return brushes;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = this.writeItems(new PropertyBag(), "brushes");
        bag.putBag("ground", this.ground);

        return bag;
    }
}
