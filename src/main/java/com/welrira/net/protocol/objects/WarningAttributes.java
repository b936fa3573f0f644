/*
 * Holds the descriptive attributes of a warning, such as confirmation data, text, speed limit and
 * frequency, as an immutable value that round-trips through a PropertyBag. The bag constructor and
 * toBag use the same twelve keys, and nullable boxed fields are written with putObject so that
 * absent values stay absent. empty() supplies a fully populated default instance, which Warning
 * uses when its bag has no attributes. equals and hashCode compare the same twelve fields.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class WarningAttributes implements PropertyBagProvider {
  
  /** Time when warning has been last confirmed. */
  @Deprecated
  private final Long lastConfirmed;

  /**
   * Nickname of this warning report owner
   */
  public final String lastNickname;

  /**
   * Warning priority - allows comparing importance of different warnings.
   */
  public final int priority; 

  /**
   * Only set from the bag or to 0; it is serialized and takes part in equals and hashCode, but
   * nothing here reads it otherwise.
   */
  private final int sources;

  /**
   * Warning address.
   */
  private final String address;

  /**
   * Warning confirmation count.
   */
  public final Integer confirmedCount;

  public final Short speedLimit;

  /**
   * Warning text.
   */
  public final String text;

  /**
   * Last confirmed warning text.
   */
  public final String lastConfirmedText;

  /**
   * Warning safety camera frequency.
   */
  public final String frequency;
  
  /**
   * These two ids are private and are only carried through the bag, equals and hashCode.
   */
  private final Byte lookAtSpeedLimitId;
  
  private final Byte mirrorSpeedLimitId;
  
  /**
   * Reached only through empty(). priority is always 100 and sources always 0 here, whatever the
   * arguments, so those two values are not parameters.
   */
  private WarningAttributes(Long lastConfirmed, String lastNickname, String address, Integer confirmedCount, Short speedLimit, 
      String text, String lastConfirmedText, String frequency, Byte lookAtSpeedLimitId, Byte mirrorSpeedLimitId) {
    this.lastConfirmed = lastConfirmed;
    this.lastNickname = lastNickname;
    // 100 is the priority given to every default instance built by empty().
    this.priority = 100;
    this.sources = 0;
    this.address = address;
    this.confirmedCount = confirmedCount;
    this.speedLimit = speedLimit;
    this.text = text;
    this.lastConfirmedText = lastConfirmedText;
    this.frequency = frequency;
    this.lookAtSpeedLimitId = lookAtSpeedLimitId;
    this.mirrorSpeedLimitId = mirrorSpeedLimitId;
  }
  
  /**
   * Each field takes whatever the bag holds under its key. Boxed fields can therefore be null when
   * a key is missing, unlike instances from empty().
   */
  public WarningAttributes(PropertyBag bag) {
    this.lastConfirmed = bag.getLong("last.confirmed");
    this.lastNickname = bag.getString("last.nickname");
    this.priority = bag.getInt("warning.priority");
    this.sources = bag.getInt("sources");
    this.address = bag.getString("address");
    this.confirmedCount = bag.getInt("confirmed#");
    this.speedLimit = bag.getShort("speed.limit");
    this.text = bag.getString("text");
    this.lastConfirmedText = bag.getString("last.confirmed.text");
    this.frequency = bag.getString("frequency");
    this.lookAtSpeedLimitId = bag.getByte("look.at.speed.limit.id");
    this.mirrorSpeedLimitId = bag.getByte("mirror.speed.limit.id");
  }
  
  @Override
  public PropertyBag toBag() {
    PropertyBag bag = new PropertyBag();
    
    // Nullable values go through putObject, while priority and sources are plain ints and use
    // putInt; the keys mirror the bag constructor so that a written bag reads back into an equal
    // object.
    bag.putObject("last.confirmed", this.lastConfirmed);
    bag.putObject("last.nickname", this.lastNickname);
    bag.putInt("warning.priority", this.priority);
    bag.putInt("sources", this.sources);
    bag.putObject("address", this.address);
    bag.putObject("confirmed#", this.confirmedCount);
    bag.putObject("speed.limit", this.speedLimit);
    bag.putObject("text", this.text);
    bag.putObject("last.confirmed.text", this.lastConfirmedText);
    bag.putObject("frequency", this.frequency);
    bag.putObject("look.at.speed.limit.id", this.lookAtSpeedLimitId);
    bag.putObject("mirror.speed.limit.id", this.mirrorSpeedLimitId);
    
    return bag;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    
    // Combines all twelve fields that equals compares, with null counted as 0, so equal instances
    // hash alike even though the order differs from equals.
    result = prime * result + (this.address == null ? 0 : this.address.hashCode());
    result = prime * result + (this.lastConfirmed == null ? 0 : this.lastConfirmed.hashCode());
    result = prime * result + (this.lastNickname == null ? 0 : this.lastNickname.hashCode());
    result = prime * result + (this.confirmedCount == null ? 0 : this.confirmedCount.hashCode());
    result = prime * result + this.sources;
    result = prime * result + (this.text == null ? 0 : this.text.hashCode());
    result = prime * result + this.priority;
    result = prime * result + (this.speedLimit == null ? 0 : this.speedLimit.hashCode());
    result = prime * result + (this.lastConfirmedText == null ? 0 : this.lastConfirmedText.hashCode());
    result = prime * result + (this.frequency == null ? 0 : this.frequency.hashCode());
    result = prime * result + (this.lookAtSpeedLimitId == null ? 0 : this.lookAtSpeedLimitId.hashCode());
    result = prime * result + (this.mirrorSpeedLimitId == null ? 0 : this.mirrorSpeedLimitId.hashCode());
    
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    
    WarningAttributes other = (WarningAttributes)obj;
    
    // Every nullable field follows the same pattern: two nulls match, and one null with one
    // non-null value does not match.
    if (this.lastConfirmed == null) {
      if (other.lastConfirmed != null)
        return false;
    } else if (!this.lastConfirmed.equals(other.lastConfirmed))
      return false;
    if (this.lastNickname == null) {
      if (other.lastNickname != null)
        return false;
    } else if (!this.lastNickname.equals(other.lastNickname))
      return false;
    if (this.priority != other.priority)
      return false;
    if (this.sources != other.sources)
      return false;
    if (this.address == null) {
      if (other.address != null)
        return false;
    } else if (!this.address.equals(other.address))
      return false;
    if (this.confirmedCount == null) {
      if (other.confirmedCount != null)
        return false;
    } else if (!this.confirmedCount.equals(other.confirmedCount))
      return false;
    if (this.text == null) {
      if (other.text != null)
        return false;
    } else if (!this.text.equals(other.text))
      return false;
    if (this.speedLimit == null) {
      if (other.speedLimit != null)
        return false;
    } else if (!this.speedLimit.equals(other.speedLimit))
      return false;
    if (this.lastConfirmedText == null) {
      if (other.lastConfirmedText != null)
        return false;
    } else if (!this.lastConfirmedText.equals(other.lastConfirmedText))
      return false;
    if (this.frequency == null) {
      if (other.frequency != null)
        return false;
    } else if (!this.frequency.equals(other.frequency))
      return false;
    // The two byte ids use a compact ternary form of the same null-safe comparison.
    if (this.lookAtSpeedLimitId == null ? other.lookAtSpeedLimitId != null : !this.lookAtSpeedLimitId.equals(other.lookAtSpeedLimitId))
      return false;
      if (this.mirrorSpeedLimitId == null ? other.mirrorSpeedLimitId != null : !this.mirrorSpeedLimitId.equals(other.mirrorSpeedLimitId))
        return false;
    
    return true;
  }

  /**
   * @return copy of WarningAttributes with default values
   */
  public static WarningAttributes empty() {
    // Defaults are zero for numbers and empty strings for text rather than null, so callers
    // reading an empty instance see no null fields.
    return new WarningAttributes(Long.valueOf(0), "", "", Integer.valueOf(0), Short.valueOf((short)0), "", "", "", 
        Byte.valueOf((byte)0), Byte.valueOf((byte)0));
  }
  
}
