/*
 * Carries five text values (two URIs, two descriptions and an HTML disclaimer) between a property
 * bag and public final fields. The constructor reads each key and toBag writes the same keys back,
 * so the two methods must stay in step.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class DrivingRegulations implements PropertyBagProvider {
    public final String regulationsUri;
    public final String partnerDriveUri;
    public final String lawfullyDrivingDescription;
    public final String smoothDrivingDescription;
    public final String disclaimerHtml;

    /**
     * Takes the bag directly with no null check, so the caller must pass a non-null bag.
     */
    public DrivingRegulations(PropertyBag bag) {
        regulationsUri = bag.getString("regulations.uri");
        partnerDriveUri = bag.getString("pzu.drive.uri");
        lawfullyDrivingDescription = bag.getString("lawfully.driving.description");
        smoothDrivingDescription = bag.getString("smooth.driving.description");
        disclaimerHtml = bag.getString("disclaimer.html");
    }

    /**
     * Each key here matches one read in the constructor; renaming a key on only one side would
     * drop that value on a store-and-reload round trip.
     */
    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("regulations.uri", regulationsUri);
        bag.putObject("pzu.drive.uri", partnerDriveUri);
        bag.putObject("lawfully.driving.description", lawfullyDrivingDescription);
        bag.putObject("smooth.driving.description", smoothDrivingDescription);
        bag.putObject("disclaimer.html", disclaimerHtml);
        return bag;
    }
}
