/*
 * Click listener for an alternative route button. It forwards each click to the button's listener
 * in BUTTON mode with the route token it was created with, so each button reports its own route.
 */
package com.welrira.view;

import android.view.View;

import com.welrira.net.protocol.objects.RouteToken;

/**
 * Sends a BUTTON click with the route token fixed at construction time.
 */
final class AlternativeButtonClickListener implements View.OnClickListener {
  final AlternativeButton button;
  final RouteToken routeToken;

  AlternativeButtonClickListener(AlternativeButton button, RouteToken routeToken) {
    this.button = button;
    this.routeToken = routeToken;
  }

  @Override
  public final void onClick(View view) {
    // Reads the listener when clicked, so a listener set after this object is built is still used;
    // a null listener throws here.
    this.button.listener.onAlternativeClick(AlternativesClickMode.BUTTON, this.routeToken);
  }
}
