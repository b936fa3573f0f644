/*
 * Collection of Shortcut objects built from the PropertyBag array under the shortcuts key and
 * written back under the same key through writeItems. EMPTY is one shared instance with no items,
 * made through the private no-argument constructor.
 */
package com.welrira.search.results;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class ShortcutList extends FixedArrayCollection<Shortcut> {
    public static final ShortcutList EMPTY = new ShortcutList();

    public ShortcutList(PropertyBag bag) {
        this(toShortcuts(bag.getBags("shortcuts")));
    }

    private ShortcutList() {
        this(new Shortcut[0]);
    }

    private ShortcutList(Shortcut[] items) {
        super(items);
    }

    private static Shortcut[] toShortcuts(PropertyBag[] bags) {
        // One Shortcut per bag in the same order; an empty bag array gives an empty list.
        Shortcut[] shortcuts = new Shortcut[bags.length];
        for (int i = 0; i < shortcuts.length; i++) {
            shortcuts[i] = new Shortcut(bags[i]);
        }
        return shortcuts;
    }

    @Override
    public final PropertyBag toBag() {
        return writeItems(new PropertyBag(), "shortcuts");
    }
}
