/*
 * Reads a type-131157 response with two strings and four nested pages for trips, two ranking
 * periods and rewards. The trips and current-period pages are wrapped whether or not their bags
 * are present. The previous-period and reward pages are unwrapped from BagHolder and wrapped only
 * when present, giving null otherwise. Both period pages use RankingEntry, so callers tell them
 * apart only by which accessor they call.
 */
package com.welrira.net.protocol.errors;

import com.welrira.model.storage.BagHolder;
import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.RankingEntry;
import com.welrira.net.protocol.objects.RewardsMessage;
import com.welrira.net.protocol.objects.TripsList;

public class UBIStatsResponse extends Packet
{
    public UBIStatsResponse()
    {
        super(131157);
    }

    /**
     * Returned exactly as the root record stores it, with no processing of the HTML here.
     */
    public final String getHtmlInfo()
    {
        return getRootRecord().getString("html.info");
    }

    public final String getRegulationsUrl()
    {
        return getRootRecord().getString("regulations.url");
    }

    /**
     * Wraps the "trips.page" bag without a null check.
     */
    public final TripsList getTripsPage()
    {
        return new TripsList(getRootRecord().getBag("trips.page"));
    }

    /**
     * Wraps "current.period.page" without a null check, unlike the previous-period accessor.
     */
    public final RankingEntry getCurrentPeriodPage()
    {
        return new RankingEntry(getRootRecord().getBag("current.period.page"));
    }

    /**
     * Returns null when "previous.period.page" is absent.
     */
    public final RankingEntry getPreviousPeriodPage()
    {
        BagHolder bh = getRootRecord().getBag("previous.period.page");
        return bh != null ? new RankingEntry(bh.getBag()) : null;
    }

    /**
     * The key is "get.reward.page", which differs from the method name.
     */
    public final RewardsMessage getRewardPage()
    {
        BagHolder bh = getRootRecord().getBag("get.reward.page");
        return bh != null ? new RewardsMessage(bh.getBag()) : null;
    }
}
