/*
 * Type-131117 response holding three identifier lists under separate keys, all built the same way
 * through one private helper. Each list goes to IdentifierList.fromStorage even when its bag is
 * absent, so that factory alone decides what a missing list looks like.
 */
package com.welrira.net.protocol.errors;

import com.welrira.net.protocol.Packet;
import com.welrira.net.protocol.objects.IdentifierList;

public class StatsConfigResponse extends Packet
{
    public StatsConfigResponse()
    {
        super(131117);
    }

    /**
     * All three config accessors share this lookup and differ only in the key.
     */
    private IdentifierList getConfigByKey(String key)
    {
        return IdentifierList.fromStorage(getRootRecord().getBag(key));
    }

    public final IdentifierList getStatsConfig()
    {
        return getConfigByKey("stats.config");
    }

    public final IdentifierList getRankingConfig()
    {
        return getConfigByKey("ranking.config");
    }

    public final IdentifierList getFacebookRankingConfig()
    {
        return getConfigByKey("facebook.ranking.config");
    }
}
