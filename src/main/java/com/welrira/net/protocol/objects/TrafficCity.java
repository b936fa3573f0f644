/*
 * Reads a city id and name from a property bag, and fromArray builds an array of these from a list
 * of bags; toString shows just the name.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class TrafficCity implements PropertyBagProvider {

    public Long cityId;
    private String cityName;

    private TrafficCity(PropertyBag bag) {
        cityId = bag.getLong("city.id");
        cityName = bag.getString("city.name");
    }

    /**
     * Null in gives null out; otherwise one city is built per bag, in the same order.
     */
    public static TrafficCity[] fromArray(PropertyBag[] bags) {
        TrafficCity[] trafficCity = null;

        if (bags != null) {
            trafficCity = new TrafficCity[bags.length];
            for (int i = 0; i < bags.length; i++) {
                trafficCity[i] = new TrafficCity(bags[i]);
            }
        }

        return trafficCity;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("city.id", cityId);
        bag.putObject("city.name", cityName);
        return bag;
    }

    /**
     * Returns only the name, which may be null.
     */
    @Override
    public final String toString() {
        return cityName;
    }
}
