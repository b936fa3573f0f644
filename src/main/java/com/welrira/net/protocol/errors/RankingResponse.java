/*
 * Type-131105 response giving a ranking page plus the user's rank, points and nickname, each read
 * afresh from the root record on every call. Only the nickname can come back as null when missing.
 * Rank and points are primitives, and the page object is created whether or not its bag was sent.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.RankingPage;

public class RankingResponse extends Packet
{
    public RankingResponse()
    {
        super(131105);
    }

    /**
     * Wraps the "ranking.page" bag without a null check.
     */
    public final RankingPage getRankingPage()
    {
        return new RankingPage(getRootRecord().getBag("ranking.page"));
    }

    /**
     * The primitive return unboxes the stored value, so an absent "user.rank" throws
     * NullPointerException.
     */
    public final int getUserRank()
    {
        return getRootRecord().getInt("user.rank");
    }

    /**
     * The primitive return unboxes the stored value, so an absent "user.points" throws
     * NullPointerException.
     */
    public final long getUserPoints()
    {
        return getRootRecord().getLong("user.points");
    }

    public final String getUserNickname()
    {
        return getRootRecord().getString("user.nickname");
    }
}
