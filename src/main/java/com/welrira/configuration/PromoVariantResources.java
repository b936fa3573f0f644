/*
 * Per-variant logo drawable and the string ids for the disable prompt and its confirmation.
 */
package com.welrira.configuration;

import com.welrira.Orange.R;

public enum PromoVariantResources {
  LINK4(R.drawable.variant_logo_link_cb, R.string.variant_logo_disable_link, R.string.variant_logo_confirm_disabling_link),
  AUTO_SWIAT(R.drawable.variant_logo_as, R.string.variant_logo_disable_as, R.string.variant_logo_confirm_disabling_as),
  /**
   * PZU holds 0 as its logo rather than a drawable id.
   */
  PZU(0, R.string.variant_logo_disable_pzu, R.string.variant_logo_confirm_disabling_pzu);

  public final int logo;
  public final int disableText;
  public final int confirmText;

  PromoVariantResources(int initLogo, int initDisableText, int initConfirmText) {
    this.logo = initLogo;
    this.disableText = initDisableText;
    this.confirmText = initConfirmText;
  }
}
