/*
 * Click listener that forwards a navigate click to the listener of its AlternativeNavigate, read
 * at click time.
 */
package com.welrira.view;

import android.view.View;

public final class NavigateClickListener
    implements View.OnClickListener {
  final AlternativeNavigate navigate;

  public NavigateClickListener(AlternativeNavigate AlternativeNavigate) {
    this.navigate = AlternativeNavigate;
  }

  @Override
  public final void onClick(View view) {
    // NAVIGATE clicks carry no hash object.
    navigate.listener.onAlternativeClick(AlternativesClickMode.NAVIGATE, null);
  }
}
