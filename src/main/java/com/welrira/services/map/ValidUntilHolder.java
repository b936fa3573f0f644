package com.welrira.services.map;

import com.welrira.model.storage.PropertyBag;

/**
 * Holds a single expiry timestamp and converts it to and from a property bag under the key
 * "valid.until".
 */
public final class ValidUntilHolder implements PropertyBag.PropertyBagProvider {

  final Long validUntil;

  public ValidUntilHolder(long validUntil) {
    this.validUntil = validUntil;
  }

  public ValidUntilHolder(PropertyBag data) {
    this.validUntil = data.getLong("valid.until");
  }

  @Override
  public final PropertyBag toBag() {
    PropertyBag bag = new PropertyBag();
    bag.putObject("valid.until", this.validUntil);
    return bag;
  }
}
