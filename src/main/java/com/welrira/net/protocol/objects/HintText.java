/*
 * Immutable pair of short and full hint texts, read from and written to a PropertyBag under the
 * same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class HintText implements PropertyBagProvider {

    public final String hint;
    public final String hintFull;

    /**
     * Either text may be null; no checks are made here.
     */
    private HintText(String hint, String hintFull) {
        this.hint = hint;
        this.hintFull = hintFull;
    }

    public HintText(PropertyBag bag) {
        this(bag.getString("hint"), bag.getString("hint.full"));
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("hint", this.hint);
        bag.putObject("hint.full", this.hintFull);
        return bag;
    }
}
