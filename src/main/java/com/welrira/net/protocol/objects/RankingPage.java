/*
 * Holds one page of player scores together with the offset read from the bag, and writes both
 * back, the offset as an int and the entries as a list.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.utils.FixedArrayCollection;

public final class RankingPage extends FixedArrayCollection<PlayerScore> {

    private final int offset;

    private RankingPage(int offset, PlayerScore[] objects) {
        super(objects);
        this.offset = offset;
    }

    public RankingPage(PropertyBag bag) {
        this(bag.getInt("offset"), parseEntries(bag.getBags("entries")));
    }

    /**
     * A null holder yields null rather than an empty page.
     */
    public static RankingPage fromStorage(BagHolder holder) {
        return holder != null ? new RankingPage(holder.getBag()) : null;
    }

    /**
     * Builds one PlayerScore per nested bag in the same order; zero bags give an empty page.
     */
    private static PlayerScore[] parseEntries(PropertyBag[] bags) {
        PlayerScore[] entries = new PlayerScore[bags.length];

        for (int i = 0; i < bags.length; i++) {
            entries[i] = new PlayerScore(bags[i]);
        }

        return entries;
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putInt("offset", offset);
        return writeItems(bag, "entries");
    }
}
