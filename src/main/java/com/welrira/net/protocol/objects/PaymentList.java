/*
 * Holds a fixed array of PaymentAction items read from the bags under "payments", and writes them
 * back under that key through writeItems. EMPTY shares one zero-length instance.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class PaymentList extends FixedArrayCollection<PaymentAction> {

    public static final PaymentList EMPTY = new PaymentList();

    private PaymentList() {
        this(new PaymentAction[0]);
    }

    private PaymentList(PaymentAction[] items) {
        super(items);
    }

    public PaymentList(PropertyBag bag) {
        this(toPayments(bag.getBags("payments")));
    }

    /**
     * Keeps input order and length, with one PaymentAction per bag; zero bags give an empty list.
     */
    private static PaymentAction[] toPayments(PropertyBag[] payments) {
        final PaymentAction[] rv = new PaymentAction[payments.length];
        for (int i = 0; i < rv.length; i++) {
            rv[i] = new PaymentAction(payments[i]);
        }
        return rv;
    }

    @Override
    public PropertyBag toBag() {
        return writeItems(new PropertyBag(), "payments");
    }
}
