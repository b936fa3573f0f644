/*
 * Describes the directional part of a warning: a look-at point, a mirror flag, an ecc value and an
 * angle, stored in a PropertyBag under four keys. The bag constructor and toBag use the same keys,
 * and equals and hashCode compare all four fields.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class WarningRange implements PropertyBagProvider {

  public final FixedPointLocation lookAt;
  public final boolean mirror;
  public final float ecc;
  public final short angle;

  public WarningRange(PropertyBag bag) {
    // lookAt is stored as a single long key and rebuilt with FixedPointLocation.fromKey; toBag
    // reverses this with toKey.
    this.lookAt = FixedPointLocation.fromKey(bag.getLong("look.at"));
    this.mirror = bag.getBoolean("mirror");
    this.ecc = bag.getFloat("ecc");
    this.angle = bag.getShort("angle");
  }

  @Override
  public PropertyBag toBag() {
    PropertyBag bag = new PropertyBag();
    bag.putLong("look.at", this.lookAt.toKey());
    bag.putBoolean("mirror", this.mirror);
    bag.putFloat("ecc", this.ecc);
    bag.putShort("angle", this.angle);
    return bag;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    
    WarningRange other = (WarningRange) obj;
    if (!lookAt.equals(other.lookAt))
      return false;
    if (mirror != other.mirror)
      return false;
    if (ecc != other.ecc)
      return false;
    if (angle != other.angle)
      return false;
    
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;

    result = prime * result + this.lookAt.hashCode();
    result = prime * result + (this.mirror ? 1 : 0);
    // ecc is hashed by its bit pattern, and angle is widened from short to int before it is added.
    result = prime * result + Float.floatToIntBits(ecc);
    result = prime * result + angle;

    return result;
  }

}
