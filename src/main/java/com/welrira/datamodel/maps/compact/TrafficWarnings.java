/*
 * Bundles a traffic index table, a warning list and a validity time, read from a PropertyBag and
 * written back under the same keys by toBag.
 */
package com.welrira.datamodel.maps.compact;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.net.protocol.objects.WarningList;

public final class TrafficWarnings implements PropertyBagProvider {
    final IndexTable traffic;
    final WarningList warnings;
    /**
     * Only stored and written back; nothing in this class compares it to the current time.
     */
    private final long validUntil;

    public TrafficWarnings(PropertyBag bag) {
        this.validUntil = bag.getLong("valid.until");
        this.traffic = new IndexTable(bag.getBag("traffic"));
        this.warnings = new WarningList(bag.getBag("warnings"));
    }

    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putLong("valid.until", validUntil);
        bag.putBag("traffic", traffic);
        bag.putBag("warnings", warnings);
        return bag;
    }
}
