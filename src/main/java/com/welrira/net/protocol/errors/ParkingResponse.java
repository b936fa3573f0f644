/*
 * Packet of type 0x20037 whose "parkings" bag array becomes a TripTimeInfo array of the same
 * length, in the same order.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.TripTimeInfo;

public class ParkingResponse extends Packet {
    public ParkingResponse() {
        super(0x20037);
    }

    public final TripTimeInfo[] getParkings() {
        PropertyBag[] bags = this.getRootRecord().getBags("parkings");
        // Stays null when "parkings" is missing; an empty bag array gives an empty result, and,
        // for example, 3 bags give 3 entries.
        TripTimeInfo[] result = null;
        if (bags != null) {
            result = new TripTimeInfo[bags.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = new TripTimeInfo(bags[i]);
            }
        }
        return result;
    }
}
