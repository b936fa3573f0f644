/*
 * Models a loyalty card: its number, an activation flag, a bar code image with its content hash,
 * two links, button labels, a hint and two distance values. The constructor reads each value from
 * a property bag, with the image and hash as nested sub-bags. toBag writes them back under the
 * same keys, so a card survives a store-and-reload round trip.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class LoyaltyCard implements PropertyBagProvider {
    public final String cardNo;
    public final boolean activated;
    /**
     * This is the only non-final field, so the bar code image can be replaced after construction
     * while its hash stays fixed.
     */
    public RawImage barCodeImage;
    public final ContentHash barCodeHash;
    public final String activationFormUri;
    public final String promotionDetailsUri;
    public final String promotionDetailsButtonLabel;
    public final long currentDistance;
    public final long goalDistance;
    public final String hint;
    public final String activateButtonFirstLabel;
    public final String activateButtonSecondLabel;

    public LoyaltyCard(PropertyBag bag) {
        cardNo = bag.getString("card.no");
        activated = bag.getBoolean("card.activated");
        // RawImage.from returns null when the sub-bag is null, so a card without a stored image
        // gets a null barCodeImage.
        barCodeImage = RawImage.from(bag.getBag("bar.code.img"));
        barCodeHash = ContentHash.fromStorage(bag.getBag("bar.code.hash"));
        activationFormUri = bag.getString("activation.form.uri");
        promotionDetailsUri = bag.getString("promotion.details.uri");
        promotionDetailsButtonLabel = bag.getString("promotion.details.button.label");
        // The distances are primitive longs, read with getLong here and written with putLong in
        // toBag.
        currentDistance = bag.getLong("current.distance");
        goalDistance = bag.getLong("goal.distance");
        hint = bag.getString("hint");
        activateButtonFirstLabel = bag.getString("activate.button.first.label");
        activateButtonSecondLabel = bag.getString("activate.button.second.label");
    }

    @Override
    public PropertyBag toBag() {
        final PropertyBag bag = new PropertyBag();
        bag.putObject("card.no", cardNo);
        bag.putBoolean("card.activated", activated);
        // The image and hash are put as objects; the constructor reads them back as nested bags
        // under the same keys.
        bag.putObject("bar.code.img", barCodeImage);
        bag.putObject("bar.code.hash", barCodeHash);
        bag.putObject("activation.form.uri", activationFormUri);
        bag.putObject("promotion.details.uri", promotionDetailsUri);
        bag.putObject("promotion.details.button.label", promotionDetailsButtonLabel);
        bag.putLong("current.distance", currentDistance);
        bag.putLong("goal.distance", goalDistance);
        bag.putObject("hint", hint);
        bag.putObject("activate.button.first.label", activateButtonFirstLabel);
        bag.putObject("activate.button.second.label", activateButtonSecondLabel);
        return bag;
    }
}
