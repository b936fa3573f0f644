/*
 * Holds one step of a public transport trip: the stop with its time, a stop index, a location,
 * vehicle and line details and a type code. The bag constructor rebuilds each value, with the stop
 * as a nested bag, and toBag writes the same keys back. The class is exposed through the CueData
 * type.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.model.storage.PropertyBag;

public class PublicTransportOrder implements CueData {
	
	public final PublicTransportStop stop;
	public final int stopIndex;
	public final FixedPointLocation location;
	public final short vehicleType;
	public final String lineName;
	public final String lineDir;
	public final short type;
	
    public PublicTransportOrder(PropertyBag bag) {
        // The stop is parsed from the nested "stop" bag; toBag puts the stop object back under the
        // same key.
        stop = new PublicTransportStop(bag.getBag("stop"));
        stopIndex = bag.getInt("stop.index");
        // The location is stored as one long key and rebuilt with FixedPointLocation.fromKey; toBag uses
        // toKey to write it back.
        location = FixedPointLocation.fromKey(bag.getLong("location"));
        // vehicleType and type are shorts on both sides, read with getShort and written with
        // putShort.
        vehicleType = bag.getShort("vehicle.type");
        lineName = bag.getString("line.name");
        lineDir = bag.getString("line.dir");
        type = bag.getShort("type");
    }

    /**
     * Declared final, so a subclass cannot change the stored layout that the constructor reads
     * back.
     */
    @Override
    public final PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("stop", stop);
        bag.putInt("stop.index", stopIndex);
        bag.putLong("location", location.toKey());
        bag.putShort("vehicle.type", vehicleType);
        bag.putObject("line.name", lineName);
        bag.putObject("line.dir", lineDir);
        bag.putShort("type", type);
        return bag;
    }

    @Override
	public String toString() {
		return "PublicTransportOrder [stop=" + stop + ", stopIndex=" + stopIndex + ", location=" + location + ", vehicleType=" + vehicleType + ", lineName=" + lineName + ", lineDir=" + lineDir + ", type=" + type + "]";
	}
	
}
