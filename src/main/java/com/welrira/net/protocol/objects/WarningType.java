/*
 * Describes one warning type: its numeric id, names, voice, menu icon, category and alert
 * settings, read from a PropertyBag. toBag writes the optional fields only when they are non-null,
 * so a bag read back keeps the same set of keys that were present. toString lists the name and id,
 * then only the optional fields that are set.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class WarningType implements PropertyBagProvider {
  public final int typeId;
  public final String name;
  private final Integer staticId;
  public final String voiceId;
  public final Integer reportAs; 
  public final Integer menuIconId;
  private final String shortName;
  public final Short category;
  private final Boolean speedLimitSound; 
  public final String alertQuestion;
  
  /**
   * Construct WarningType from property bag
   * @param bag in property bag
   */
  public WarningType(PropertyBag bag) {
    // typeId is the key WarningTypeList.findById matches on.
    this.typeId = bag.getInt("type.id");
    this.name = bag.getString("name");
    this.staticId = bag.getInt("static.id");
    this.voiceId = bag.getString("voice.id");
    this.reportAs = bag.getInt("report.as");
    this.menuIconId = bag.getInt("menuicon.id");
    this.shortName = bag.getString("short.name");
    this.category = bag.getShort("category");
    this.speedLimitSound = bag.getBoolean("speed.limit.sound");
    this.alertQuestion = bag.getString("alert.question");
  }
  
  @Override
  public PropertyBag toBag() {
    PropertyBag bag = new PropertyBag();

    // typeId, name and voiceId are always written; every field below is written only when
    // non-null, so a missing key is not turned into a stored null.
    bag.putInt("type.id", this.typeId);
    bag.putObject("name", this.name);
    
    if (this.staticId != null)
      bag.putInt("static.id", this.staticId);
    
    bag.putObject("voice.id", this.voiceId);
    
    if (this.reportAs != null)
      bag.putInt("report.as", this.reportAs);

    if (this.menuIconId != null)
      bag.putInt("menuicon.id", this.menuIconId);
    
    if (this.shortName != null)
      bag.putObject("short.name", this.shortName);

    if (this.category != null)
      bag.putObject("category", this.category);
    
    if (this.speedLimitSound != null)
      bag.putObject("speed.limit.sound", this.speedLimitSound);
    
    if (this.alertQuestion != null)
      bag.putObject("alert.question", this.alertQuestion);
    
    return bag;
  }

  @Override 
  public String toString() {
    // Example: name "Cam", typeId 7, category 2 and every other optional field null give "Cam
    // [id=7, category=2]".
    final StringBuffer result = new StringBuffer(this.name);
    
    result.append(" [id=").append(this.typeId);
    
    if (this.staticId != null)
      result.append(", statId=").append(this.staticId);
    
    if (this.voiceId != null)
      result.append(", voice=").append(this.voiceId);
    
    if (this.reportAs != null)
      result.append(", rptAs=").append(this.reportAs);
    
    if (this.menuIconId != null)
      result.append(", menuIcon=").append(this.menuIconId);
    
    if (this.shortName != null)
      result.append(", shortName=").append(this.shortName);
    
    if (this.category != null)
      result.append(", category=").append(this.category);
    
    if (this.speedLimitSound != null)
      result.append(", speedLimitSound=").append(this.speedLimitSound);
    
    if (this.alertQuestion != null)
      result.append(", alertQuestion=").append(this.alertQuestion);
    
    result.append(']');
    
    return result.toString();
  }
}
