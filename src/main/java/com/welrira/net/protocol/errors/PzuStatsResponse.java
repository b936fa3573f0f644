/*
 * Reads five pages from a type-131159 response: trips, stats, a list of color ranges, a card page
 * and a help page. Nested bags are unwrapped from BagHolder and wrapped only when present, except
 * the trips page, which is wrapped unconditionally. The color ranges arrive as an array of bags
 * and always come back as an array. Each accessor reads the root record again on every call and
 * builds new objects, so results are not shared between calls.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.ColorRange;
import com.welrira.net.protocol.objects.DrivingRegulations;
import com.welrira.net.protocol.objects.LoyaltyCard;
import com.welrira.net.protocol.objects.StatsSummary;
import com.welrira.net.protocol.objects.TripsList;

public class PzuStatsResponse extends Packet
{
    public PzuStatsResponse()
    {
        super(131159);
    }

    /**
     * Wraps the "trips.page" bag without a null check, so an absent bag reaches TripsList as null.
     */
    public final TripsList getTripsPage()
    {
        return new TripsList(getRootRecord().getBag("trips.page"));
    }

    public final StatsSummary getStatsPage()
    {
        BagHolder bh =  getRootRecord().getBag("stats.page");
        return bh != null ? new StatsSummary(bh.getBag()) : null;
    }

    /**
     * Never returns null: a missing "color.mappings" key gives an empty array.
     */
    public final ColorRange[] getColorMappings()
    {
        PropertyBag[] bags = getRootRecord().getBags("color.mappings");
        // Example: with no "color.mappings" this empty array is returned unchanged, while with
        // three bags it is replaced by a length-3 array.
        ColorRange[] result = new ColorRange[0];

        if (bags != null)
        {
            result = new ColorRange[bags.length];
            // Builds one ColorRange per bag, keeping the order the bags were received in.
            for (int i = 0; i < bags.length; i++)
                result[i] = new ColorRange(bags[i]);
        }

        return result;
    }

    /**
     * Returns null when "card.page" is absent.
     */
    public final LoyaltyCard getCardPage()
    {
        BagHolder bh = getRootRecord().getBag("card.page");
        return bh != null ? new LoyaltyCard(bh.getBag()) : null;
    }

    /**
     * Returns null when "help.page" is absent.
     */
    public final DrivingRegulations getHelpPage()
    {
        BagHolder bh = getRootRecord().getBag("help.page");
        return bh != null ? new DrivingRegulations(bh.getBag()) : null;
    }
}
