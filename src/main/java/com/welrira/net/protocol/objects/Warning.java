/*
 * Holds one road warning as an immutable value that converts to and from a PropertyBag under fixed
 * string keys. The bag constructor reads exactly the keys toBag writes, and the nested range,
 * attributes and section control attributes go through their own bag conversions. A second
 * constructor builds a warning that has no stored identity yet, with zero id and zero distances.
 * equals and hashCode both cover every field.
 */
package com.welrira.net.protocol.objects;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class Warning implements PropertyBagProvider {

  /**
   * 0 for a warning built locally, -1 when read from a bag with no "id" entry, otherwise the
   * stored value.
   */
  public final long id;
  public final int typeId;
  public final FixedPointLocation location;
  /**
   * Null in the local constructor and when the bag has no "range" sub-bag; equals and hashCode
   * treat null explicitly.
   */
  public final WarningRange range;
  public final WarningAttributes attributes;
  public final float radius;
  public final float alertBefore;
  /**
   * Nullable override of the alert distance; when it is null, getAlertDistance falls back to
   * alertBefore.
   */
  private final Float alertAfter;
  public final SectionControlAttributes scAttributes;
  
  /**
   * Construct Warning with default attributes, suitable for creating new warning that has no ID yet
   * @param typeId warning type identifier
   * @param location location
   * @param attributes warning attributes
   * @param scAttributes section control attributes
   */
  public Warning(int typeId, FixedPointLocation location, WarningAttributes attributes, SectionControlAttributes scAttributes) {
    // equals, hashCode and toBag dereference location and attributes without checks, so both are
    // rejected here; scAttributes is not checked.
    if (location == null || attributes == null)
      throw new NullPointerException();

    this.id = 0;
    this.typeId = typeId;
    this.location = location;
    this.range = null;
    this.attributes = attributes;
    this.radius = 0;
    this.alertBefore = 0;
    this.alertAfter = null;
    this.scAttributes = scAttributes;
  }
  
  /**
   * Construct Warning from property bag
   * @param bag in property bag
   */
  public Warning(PropertyBag bag) {
    final Long id = bag.getLong("id");
    
    this.id = id != null ? id : -1;
    this.typeId = bag.getInt("type.id");
    this.location = FixedPointLocation.fromKey(bag.getLong("location"));
    final PropertyBag range = bag.getBag("range");
    this.range = range != null ? new WarningRange(range) : null;
    // A missing sub-bag becomes WarningAttributes.empty(), so attributes is never null on this
    // path either; sc.attributes below follows the same rule.
    PropertyBag bagAttrs = bag.getBag("attributes");
    if (bagAttrs != null) {
      this.attributes = new WarningAttributes(bagAttrs);
    } else {
      this.attributes = WarningAttributes.empty();
    }
    this.radius = bag.getFloat("radius");
    this.alertBefore = bag.getFloat("alert.before");
    this.alertAfter = bag.getFloat("alert.after");
    PropertyBag scBagAttrs = bag.getBag("sc.attributes");
    if (scBagAttrs != null) {
      this.scAttributes = new SectionControlAttributes(scBagAttrs);
    } else {
      this.scAttributes = SectionControlAttributes.empty();
    }
  }

  @Override
  public PropertyBag toBag() {
    PropertyBag bag = new PropertyBag();
    
    bag.putLong("id", this.id);
    bag.putInt("type.id", this.typeId);
    bag.putLong("location", this.location.toKey());
    bag.putBag("range", this.range);
    bag.putBag("attributes", this.attributes);
    bag.putFloat("radius", this.radius);
    bag.putFloat("alert.before", this.alertBefore);
    // putObject rather than putFloat because alertAfter may be null, keeping the fallback in
    // getAlertDistance intact after a round trip.
    bag.putObject("alert.after", this.alertAfter);
    bag.putBag("sc.attributes", this.scAttributes);
    
    return bag;
  }

  /**
   * Prefers alertAfter when it is present: alertAfter 150 and alertBefore 300 give 150; alertAfter
   * null and alertBefore 300 give 300.
   */
  public float getAlertDistance() {
    return this.alertAfter != null ? this.alertAfter : this.alertBefore;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    
    Warning other = (Warning) obj;
    
    if (id != other.id)
      return false;
    if (typeId != other.typeId)
      return false;
    if (!location.equals(other.location))
      return false;
    if (range == null) {
      if (other.range != null)
        return false;
    } else if (!range.equals(other.range))
      return false;
    if (!attributes.equals(other.attributes))
      return false;
    // Floats are compared by bit pattern to match hashCode, so NaN equals NaN while 0.0 and -0.0
    // differ.
    if (Float.floatToIntBits(radius) != Float.floatToIntBits(other.radius))
      return false;
    if (Float.floatToIntBits(alertBefore) != Float.floatToIntBits(other.alertBefore))
      return false;
    if (alertAfter == null) {
      if (other.alertAfter != null)
        return false;
    } else if (!alertAfter.equals(other.alertAfter))
      return false;
    if (!scAttributes.equals(other.scAttributes))
      return false;
    
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    
    // The cast keeps only the low 32 bits of id, so ids that differ only in their high bits hash
    // alike.
    result = prime * result + (int)this.id;
    result = prime * result + this.typeId;
    result = prime * result + this.location.hashCode();
    result = prime * result + (this.range == null ? 0 : this.range.hashCode());
    result = prime * result + this.attributes.hashCode();
    result = prime * result + Float.floatToIntBits(radius);
    result = prime * result + Float.floatToIntBits(alertBefore);
    result = prime * result + (this.alertAfter != null ? this.alertAfter.hashCode() : 0);
    result = prime * result + this.scAttributes.hashCode();
    
    return result;
  }

  @Override
  public String toString() {
    return String.format("Warning: %s %s %s %s", this.typeId, this.id, this.location, scAttributes);
  }
}
