/*
 * Route cue read from a property bag: an index, a distance, a short type code, an optional join
 * flag and a type-specific payload. The constructor reads the type first and uses it to pick the
 * CueData class for the "data" bag. toBag writes all values back, with the payload serialized
 * through putObject.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

/**
 * Cue at a route index whose payload type is chosen by the short "type" code.
 */
public final class RouteCue implements PropertyBagProvider {
    public final CueData data;
    public final float distance;
    public final int index;
    public final Boolean join;
    /**
     * Private, but toBag writes it back so that the payload class can be chosen again on the next
     * read.
     */
    private final short type;

    public RouteCue(PropertyBag bag) {
        this.index = bag.getInt("index");
        this.distance = bag.getFloat("distance");
        this.type = bag.getShort("type");
        short i = this.type;
        // Read once and captured by the anonymous default payload, which is why it must be final.
        final PropertyBag payload = bag.getBag("data");
        CueData d;
        // Codes 1–4 map to known payload classes. Any other code keeps the raw payload bag, so an
        // unknown type survives a round trip unchanged.
        switch (i) {
            case (short) 1:
                d = new TurnManeuver(payload);
                break;
            case (short) 2:
                d = new LaneGuidance(payload);
                break;
            case (short) 3:
                d = new Waypoint(payload);
                break;
            case (short) 4:
                d = new PublicTransportOrder(payload);
                break;
            default:
                // Example: a type of 7 yields this wrapper, whose toBag returns the very bag that
                // was read.
                d = new CueData() {
                    @Override
                    public final PropertyBag toBag() {
                        return payload;
                    }
                };
                break;
        }
        this.data = d;
        // The join flag may be absent, which leaves it null.
        this.join = bag.getBoolean("join");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putInt("index", this.index);
        bag.putFloat("distance", this.distance);
        bag.putShort("type", this.type);
        // The payload is passed as a provider; in the default case that provider returns the
        // original payload bag.
        bag.putObject("data", this.data);
        // "join" is written only when it is set, which mirrors the optional read.
        if (this.join != null) {
            bag.putBoolean("join", this.join.booleanValue());
        }
        return bag;
    }

    @Override
    public final String toString() {
        return "NavigationCue [index=" + this.index + ", distance=" + this.distance + ", type=" + this.type + ", data=" + this.data + "]";
    }
}
