/*
 * Mutable light setting: an ARGB color plus on and off durations in milliseconds, stored under
 * "argb", "on" and "off".
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class LightSettings implements PropertyBagProvider {
    public int argb;
    public int offMillis;
    public int onMillis;

    LightSettings(PropertyBag bag) {
        this.argb = bag.getInt("argb");
        this.onMillis = bag.getInt("on");
        this.offMillis = bag.getInt("off");
    }

    /**
     * With only a color given, the light defaults to 500 ms on and 500 ms off, a one-second cycle.
     */
    public LightSettings(int argb) {
        this.argb = argb;
        this.onMillis = 500;
        this.offMillis = 500;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putInt("argb", this.argb);
        bag.putInt("on", this.onMillis);
        bag.putInt("off", this.offMillis);
        return bag;
    }
}
