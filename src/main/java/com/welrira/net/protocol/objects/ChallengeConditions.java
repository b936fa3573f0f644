package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * With the comparison of these fields the client knows whether the reward will be granted.
 */
public final class ChallengeConditions implements PropertyBagProvider {

    /**
     * How many days the tracking is on.
     */
    public final int daysCurrent;

    /**
     * How many days the tracking must be on in order to win a reward.
     */
    public final int daysRequired;

    /**
     * How much distance the user has tracked.
     */
    public final long distanceCurrent;

    /**
     * How much distance the user has to track at minimum to win a reward.
     */
    public final long distanceRequired;

    /**
     * Read and written as an int, unlike the two distance totals, which are longs.
     */
    public final int dailyDistanceRequirement;

    public ChallengeConditions(PropertyBag bag) {
        this.daysCurrent = bag.getInt("days.current");
        this.daysRequired = bag.getInt("days.required");
        this.distanceCurrent = bag.getLong("distance.current");
        this.distanceRequired = bag.getLong("distance.required");
        this.dailyDistanceRequirement = bag.getInt("daily.distance.requirement");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putInt("days.current", daysCurrent);
        bag.putInt("days.required", daysRequired);
        bag.putLong("distance.current", distanceCurrent);
        bag.putLong("distance.required", distanceRequired);
        bag.putInt("daily.distance.requirement", dailyDistanceRequirement);
        return bag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ChallengeConditions that = (ChallengeConditions)obj;

        // All five fields take part; two conditions are equal only when every count and distance
        // matches.
        if (daysCurrent != that.daysCurrent) return false;
        if (daysRequired != that.daysRequired) return false;
        if (distanceCurrent != that.distanceCurrent) return false;
        if (distanceRequired != that.distanceRequired) return false;
        if (dailyDistanceRequirement != that.dailyDistanceRequirement) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = daysCurrent;
        result = 31 * result + daysRequired;
        // Folds the 64-bit distance into 32 bits by xoring its halves, the same way Long.hashCode
        // does; e.g. 1L<<32 gives 1.
        result = 31 * result + (int)(distanceCurrent ^ (distanceCurrent >>> 32));
        result = 31 * result + (int)(distanceRequired ^ (distanceRequired >>> 32));
        // Uses the same five fields as equals, so equal conditions always hash alike.
        result = 31 * result + dailyDistanceRequirement;
        return result;
    }
}
