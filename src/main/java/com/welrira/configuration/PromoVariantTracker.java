/*
 * Pairs each promotion variant with its tracker action and label.
 */
package com.welrira.configuration;

import com.welrira.services.tracker.Action;
import com.welrira.services.tracker.Label;

public enum PromoVariantTracker {
  LINK4(Action.LINK4, Label.LINK4),
  AUTO_SWIAT(Action.AS, Label.AUTO_SWIAT),
  LINK4_CASHBACK(Action.LINK4_CASHBACK, Label.LINK4),
  PZU(Action.PZU, Label.PZU);

  public final Label label;
  public final Action action;

  /**
   * Takes the action before the label, the reverse of the field order; both LINK4 entries share
   * one label.
   */
  PromoVariantTracker(Action initAction, Label initLabel) {
    this.label = initLabel;
    this.action = initAction;
  }
}
