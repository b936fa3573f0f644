/*
 * Holds the current MallParking destination and notifies observers on each set. isParking reports
 * its mallParking flag, or false when none is set.
 */
package com.welrira.ui.model;

import com.welrira.net.protocol.objects.MallParking;

public final class ParkingDestinationModel extends InfoModel {
    private MallParking parking;

    public final void setParking(final MallParking parking) {
        this.parking = parking;
        new StringBuilder("parka --> set dest info model with mallParking: ").append(parking != null ? parking.mallParking : null);
        notifyObservers();
    }

    public final boolean isParking() {
        return this.parking == null ? false : parking.mallParking;
    }
}
