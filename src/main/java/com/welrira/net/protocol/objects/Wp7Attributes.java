/*
 * Collects device and user identifiers, a trial flag and a version, and writes them to a
 * PropertyBag. Null fields are skipped except version, which is always written through putObject.
 * Any Wp8Attributes go into a nested "wp8.attrs" bag.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.storage.PropertyBag;

public final class Wp7Attributes implements PropertyBag.PropertyBagProvider {

  private String idDev;
  private String idUser;
  private String idUserFull;
  private Boolean trial;
  private String version;
  
  private Wp8Attributes wp8Attributes;

  @Override
  public final PropertyBag toBag() {
    PropertyBag bag = new PropertyBag();
    
    if (idDev != null)
      bag.putObject("id.dev", this.idDev);
    if (idUser != null)
      bag.putObject("id.user", this.idUser);
    if (idUserFull != null)
      bag.putObject("id.user.full", this.idUserFull);
    if (trial != null)
      bag.putBoolean("trial", this.trial);
    
    bag.putObject("version", this.version);

    // The nested bag is added whenever wp8Attributes is set, even if both of its ids are null and
    // the nested bag is empty.
    if (wp8Attributes != null) {
      PropertyBag wp8Bag = new PropertyBag();
      if (wp8Attributes.idDev2 != null)
        wp8Bag.putObject("id.dev.2", wp8Attributes.idDev2);
      if (wp8Attributes.idUser2 != null)
        wp8Bag.putObject("id.user.2", wp8Attributes.idUser2);
      bag.putBag("wp8.attrs", wp8Bag);
    }
    
    return bag;
  }

  @Override
  public String toString() {
    return "WP7Attributes [idDev=" + idDev + ", idUser="
        + idUser + ", idUserFull=" + idUserFull + ", trial="
        + trial + ", version=" + version + ", wp8Attributes=" + wp8Attributes + "]";
  }



}
