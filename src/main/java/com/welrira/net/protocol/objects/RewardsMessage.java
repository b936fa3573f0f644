/*
 * Pairs optional reward period info with a main message text, reading both from a property bag and
 * writing them back under the same keys.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class RewardsMessage implements PropertyBagProvider {

    public final PeriodsInfo rewards;
    public final String mainMsg;

    public RewardsMessage(PropertyBag bag) {
        // A missing rewards sub-bag leaves rewards null instead of building PeriodsInfo.
        BagHolder holder = bag.getBag("rewards");
        rewards = holder != null ? new PeriodsInfo(holder.getBag()) : null;
        mainMsg = bag.getString("main.msg");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putBag("rewards", rewards);
        bag.putObject("main.msg", mainMsg);
        return bag;
    }
}
