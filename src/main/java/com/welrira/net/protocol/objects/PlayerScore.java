/*
 * Carries one player's nickname and point total to and from a property bag, and also writes the
 * optional kilometers value under its own key when serialising.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class PlayerScore implements PropertyBagProvider {

    public final String nickname;
    public final long points;
    /**
     * Boxed so the value can be null; toBag writes it as an object either way.
     */
    private Long kilometers; // optional

    public PlayerScore(PropertyBag bag) {
        this.nickname = bag.getString("nickname");
        this.points = bag.getLong("points");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("nickname", nickname);
        bag.putLong("points", points);
        bag.putObject("kms", kilometers);
        return bag;
    }
}
