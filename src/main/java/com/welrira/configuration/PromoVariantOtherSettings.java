/*
 * Colour, selector, button and logo resource ids for each promotion look. The title and background
 * are the same fixed resources for every constant.
 */
package com.welrira.configuration;

import com.welrira.Orange.R;

public enum PromoVariantOtherSettings {
  DEFAULT(R.color.navi_default, R.color.navi_auxiliary, R.color.default_vairant_selector, R.drawable.navi_button_background_rounded, R.drawable.variant_logo_link_cb),
  PZU(R.color.pzu_primary, R.color.pzu_secondary, R.color.default_vairant_selector, R.drawable.pzu_button_background, R.drawable.variant_logo_link_cb),
  LINK4_CASHBACK(R.color.link_primary, R.color.link_secondary, R.color.vairant_link_color_selector, R.drawable.link_cb_button_background, R.drawable.variant_small_logo_link_cb);

  public final int primaryColor;
  public final int secondaryColor;
  public final int title;
  public final int selectorColor;
  public final int buttonBackground;
  public final int logo;
  public final int background;

  /**
   * Arguments map in order to primary, secondary, selector, button background and logo; DEFAULT
   * and PZU differ only in their two colours and their button background.
   */
  PromoVariantOtherSettings(int primary, int secondary, int selector, int initButtonBackground, int initLogo) {
    this.primaryColor = primary;
    this.secondaryColor = secondary;
    this.title = R.string.rewards;
    this.selectorColor = selector;
    this.buttonBackground = initButtonBackground;
    this.logo = initLogo;
    this.background = R.drawable.rounded_expandable_background;
  }
}
