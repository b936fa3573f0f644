/*
 * Tracks which integer ids are switched on by combining a set of defaults with explicit overrides:
 * enabled turns an id on, and disabled turns a default off. Only the two override sets go into the
 * property bag. Defaults start empty and are supplied by setDefaults, which should come before
 * update because update computes against them.
 */
package com.welrira.model;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.IntSortedSet;

public final class FlagSet implements IdPredicate, PropertyBag.PropertyBagProvider {
    private final IntSortedSet enabled;
    private final IntSortedSet disabled;
    private IntSortedSet defaults = new IntSortedSet();

    public FlagSet(PropertyBag pb) {
        this.enabled = loadSet(pb, "enabled");
        this.disabled = loadSet(pb, "disabled");
    }

    private static IntSortedSet loadSet(PropertyBag pb, String key) {
        int[] values = pb.getInts(key);
        return values != null ? new IntSortedSet(values) : new IntSortedSet();
    }

    @Override
    public final synchronized PropertyBag toBag() {

        PropertyBag pb = new PropertyBag();
        pb.putObject("enabled", enabled.toArray());
        pb.putObject("disabled", disabled.toArray());

        return pb;
    }

    @Override
    public final synchronized boolean isEnabled(int id) {
        // An id is on when it is explicitly enabled, or when it is a default that was not
        // disabled.
        return enabled.contains(id) || (defaults.contains(id) && !disabled.contains(id));
    }


    public final boolean isEnabled(TreeNode node) {
        return isEnabled(node.id);
    }

    public final synchronized void setEnabled(TreeNode node, boolean enable) {
        setFlag(node.id, enable);
    }

    private synchronized void setFlag(int id, boolean value) {

        if (value) {

            enabled.add(id);
            disabled.remove(id);
        } else {

            enabled.remove(id);
            // disabled needs to hold only defaults, since a non-default id is already off once it
            // is removed from enabled.
            if (defaults.contains(id)) {
                disabled.add(id);
            } else {
                disabled.remove(id);
            }
        }
    }

    public final synchronized void clear() {

        // Empties the sets in place, so the final fields keep the same objects.
        enabled.values = new int[0];
        disabled.values = new int[0];
    }

    public final synchronized void setDefaults(IntSortedSet defaults) {
        this.defaults = defaults;
    }

    /**
     * Rewrites the overrides so isEnabled matches allowedSet under the current defaults. With
     * defaults {1, 2} and allowed {2, 3}, id 3 is enabled, 1 is disabled and 2 is left to its
     * default.
     */
    public final synchronized void update(IntSortedSet allowedSet) {

        clear();

        for (int v : allowedSet.toArray()) {
            if (!defaults.contains(v)) {
                setFlag(v, true);
            }
        }

        for (int v : defaults.toArray()) {
            if (!allowedSet.contains(v)) {
                setFlag(v, false);
            }
        }
    }
}
