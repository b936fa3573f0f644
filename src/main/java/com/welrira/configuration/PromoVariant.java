/*
 * Lists the promotion variants and ties each string key to its resources, menu action, tracking
 * pair, look settings and stats page indexer. fromKey turns a stored key back into a variant.
 */
package com.welrira.configuration;

import com.welrira.ui.controller.SliderMenuAction;

public enum PromoVariant {
  LINK4("link4", PromoVariantResources.LINK4, SliderMenuAction.MAIN_MENU_VARIANT_STATS_LINK, PromoVariantTracker.LINK4, PromoVariantOtherSettings.DEFAULT, ZeroStatsPageIndexer.INSTANCE),
  AUTO_SWIAT("auto_swiat", PromoVariantResources.AUTO_SWIAT, SliderMenuAction.MAIN_MENU_VARIANT_STATS_AS, PromoVariantTracker.AUTO_SWIAT, PromoVariantOtherSettings.DEFAULT, ZeroStatsPageIndexer.INSTANCE),
  LINK4_CASHBACK("link4_cashback", PromoVariantResources.LINK4, SliderMenuAction.MAIN_MENU_VARIANT_STATS_LINK_CASHBACK, PromoVariantTracker.LINK4_CASHBACK, PromoVariantOtherSettings.LINK4_CASHBACK,
      ZeroStatsPageIndexer.INSTANCE),
  /**
   * Only PZU uses the mapped stats indexer and the others share the zero indexer; both LINK4
   * variants share the LINK4 resources.
   */
  PZU("pzu_drive_ne", PromoVariantResources.PZU, SliderMenuAction.MAIN_MENU_VARIANT_STATS_PZU, PromoVariantTracker.PZU, PromoVariantOtherSettings.PZU, MappedStatsPageIndexer.INSTANCE);

  public final String key;
  public final PromoVariantResources resources;
  public final SliderMenuAction menuAction;
  public final PromoVariantTracker tracker;
  public final PromoVariantOtherSettings otherSettings;
  /**
   * Holds the StatsPageIndexer passed as the last constructor argument.
   */
  public final StatsPageIndexer backgroundStyle;

  PromoVariant(String key, PromoVariantResources resources, SliderMenuAction menuAction, PromoVariantTracker tracker, PromoVariantOtherSettings settings, StatsPageIndexer index) {
    this.key = key;
    this.resources = resources;
    this.menuAction = menuAction;
    this.tracker = tracker;
    this.otherSettings = settings;
    this.backgroundStyle = index;
  }

  /**
   * Linear scan over values() with exact, case-sensitive matching; an unknown or null key returns
   * null, so the result has to be checked.
   */
  public static PromoVariant fromKey(String key) {
    for (PromoVariant promoVariant : PromoVariant.values())
      if (promoVariant.key.equals(key))
        return promoVariant;

    return null;
  }
}
