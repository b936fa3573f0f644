/*
 * Declares the callbacks and enums shared by the regulatory screens; RegulatoryFragment casts its
 * host to EulaListener and ButtonListener in onAttach.
 */
package com.welrira.ui.activity.core;

public final class RegulatoryHelper {

   public interface EulaListener {
      void onAction(RegulatoryHelper.ShowEulaAction action);

      void onDismiss();
   }

   public interface ButtonListener {
      void onButton(RegulatoryHelper.Button button);
   }

   public static enum ShowEulaAction {
      POSITIVE_CLICKED,
      NEGATIVE_CLICKED,
      NEUTRAL_CLICKED,
      LINK_CLICKED;
   }

   public static enum Button {
      POSITIVE,
      NEGATIVE,
      NEUTRAL;
   }
}
