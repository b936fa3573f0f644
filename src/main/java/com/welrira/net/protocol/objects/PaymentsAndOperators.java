/*
 * Groups a payment list and an operator list, each stored as its own nested bag under "payments"
 * and "operators". The constructor parses both sub-bags, and toBag nests each list's own bag back
 * under the same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PaymentsAndOperators implements PropertyBagProvider {
    public final PaymentList payments;
    public final OperatorList operators;

    public PaymentsAndOperators(PropertyBag bag) {
        payments = new PaymentList(bag.getBag("payments"));
        operators = new OperatorList(bag.getBag("operators"));
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putBag("payments", payments.toBag());
        bag.putBag("operators", operators.toBag());
        return bag;
    }
}
