/*
 * Wraps a fixed array of traffic cities that is read from and written to a property bag under a
 * single list key, with the reading delegated to TrafficCity.fromArray.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class TwitterTrafficCities extends FixedArrayCollection<TrafficCity> {

    /**
     * Shared instance over a zero-length array.
     */
    public static final TwitterTrafficCities EMPTY = new TwitterTrafficCities();

    public TwitterTrafficCities() {
        this(new TrafficCity[0]);
    }

    private TwitterTrafficCities(TrafficCity[] cities) {
        super(cities);
    }

    public TwitterTrafficCities(PropertyBag bag) {
        this(TrafficCity.fromArray(bag.getBags("twitter.traffic.cities.list")));
    }

    @Override
    public final PropertyBag toBag() {
        return writeItems(new PropertyBag(), "twitter.traffic.cities.list");
    }
}
