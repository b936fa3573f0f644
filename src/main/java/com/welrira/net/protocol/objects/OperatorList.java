/*
 * Wraps a fixed array of Operator items built from the bags listed under "operators", and writes
 * them back under that key through writeItems. EMPTY is a shared instance with zero items.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class OperatorList extends FixedArrayCollection<Operator> {

    public static final OperatorList EMPTY = new OperatorList();

    private OperatorList() {
        this(new Operator[0]);
    }

    private OperatorList(Operator[] items) {
        super(items);
    }

    public OperatorList(PropertyBag bag) {
        this(toOperators(bag.getBags("operators")));
    }

    /**
     * Builds one Operator per bag in order, so the result has the same length and order as the
     * input; an empty input array yields an empty list.
     */
    private static Operator[] toOperators(PropertyBag[] operators) {
        final Operator[] rv = new Operator[operators.length];
        for (int i = 0; i < rv.length; i++) {
            rv[i] = new Operator(operators[i]);
        }
        return rv;
    }

    @Override
    public PropertyBag toBag() {
        return writeItems(new PropertyBag(), "operators");
    }
}
