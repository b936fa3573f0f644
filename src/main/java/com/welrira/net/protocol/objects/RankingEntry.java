/*
 * Reads one dated ranking entry from a property bag: a score, a graph set, current and total
 * distance, a rank value, reward periods and optional challenge conditions. Each nested object is
 * built from its own sub-bag, and toBag writes every field back under the same key.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class RankingEntry implements PropertyBagProvider {

    public final long date;
    public final GraphValue score;
    public final GraphSet graphs;
    public final long currentDistance;
    /**
     * Boxed, like rankValue, and written with putObject rather than a typed put.
     */
    public final Long totalDistance;
    public final Float rankValue;
    public final PeriodsInfo rewards;
    public final ChallengeConditions conditions;

    public RankingEntry(PropertyBag bag) {
        this.date = bag.getLong("date");
        this.score = new GraphValue(bag.getBag("score"));
        this.graphs = new GraphSet(bag.getBag("graphs"));
        this.currentDistance = bag.getLong("current.distance");
        this.totalDistance = bag.getLong("total.distance");
        this.rankValue = bag.getFloat("rank.value");
        this.rewards = new PeriodsInfo(bag.getBag("rewards"));
        // Conditions is the one sub-bag checked for absence here; when the key is missing the
        // field stays null.
        BagHolder holder = bag.getBag("conditions");
        this.conditions = holder != null ? new ChallengeConditions(holder.getBag()) : null;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putLong("date", date);
        bag.putBag("score", score);
        bag.putBag("graphs", graphs);
        bag.putLong("current.distance", currentDistance);
        bag.putObject("total.distance", totalDistance);
        bag.putObject("rank.value", rankValue);
        bag.putBag("rewards", rewards);
        bag.putBag("conditions", conditions);
        return bag;
    }

}
