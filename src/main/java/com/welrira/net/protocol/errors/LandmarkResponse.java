/*
 * Packet of type 0x20050 that exposes a Position from "landmark.wrapper", a PlaceDescriptor from
 * "interesting.place.descriptor" and an integer "token.type". Both objects are built through their
 * fromStorage factories on each call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.datamodel.Position;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.PlaceDescriptor;

public class LandmarkResponse extends Packet {
    public LandmarkResponse() { super(0x20050); }

    public final Position getLandmarkWrapper() {
        return Position.fromStorage(getRootRecord().getBag("landmark.wrapper"));
    }

    public final PlaceDescriptor getInterestingPlaceDescriptor() {
        return PlaceDescriptor.fromStorage(getRootRecord().getBag("interesting.place.descriptor"));
    }

    public final int getTokenType() {
        return getRootRecord().getInt("token.type");
    }
}
