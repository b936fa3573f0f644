/*
 * Pairs an array of example strings with an array of hint bytes, read from and written to a
 * PropertyBag under the same keys; EMPTY holds two zero-length arrays.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import java.util.Arrays;

public final class FsDictionary implements PropertyBagProvider {

    public static final FsDictionary EMPTY = new FsDictionary();

    public final String[] examples;
    public final byte[] hints;

    private FsDictionary() {
        this(new String[0], new byte[0]);
    }

    private FsDictionary(String[] examples, byte[] hints) {
        this.examples = examples;
        this.hints = hints;
    }

    public FsDictionary(PropertyBag bag) {
        this.examples = bag.getStrings("examples");
        this.hints = bag.getBytes("hints");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("examples", this.examples);
        bag.putObject("hints", this.hints);
        return bag;
    }

    @Override
    public final String toString() {
        // Examples print in full but hints only as a count, e.g. three hint bytes print as
        // hints=3; a null hints array would throw here.
        return "FSDictionary[examples=" + Arrays.toString(this.examples) + ", hints=" + this.hints.length + "]";
    }
}
