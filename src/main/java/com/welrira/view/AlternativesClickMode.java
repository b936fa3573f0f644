/*
 * Three click modes, DESCRIPTION, BUTTON and NAVIGATE, with ordinals 0 to 2.
 */
package com.welrira.view;

public enum AlternativesClickMode {
  DESCRIPTION, BUTTON,
  NAVIGATE,
}
