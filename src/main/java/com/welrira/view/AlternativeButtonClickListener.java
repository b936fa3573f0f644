package com.welrira.view;

import android.view.View;

import com.welrira.net.protocol.objects.RouteToken;

/**
 * Sends a BUTTON click with the route token fixed at construction time.
 */
final class AlternativeButtonClickListener implements View.OnClickListener {
  final AlternativeButton this$0;
  final RouteToken val$routeToken;

  AlternativeButtonClickListener(AlternativeButton alternativebutton, RouteToken routeToken) {
    this.this$0 = alternativebutton;
    this.val$routeToken = routeToken;
  }

  @Override
  public final void onClick(View view) {
    // Reads the listener when clicked, so a listener set after this object is built is still used;
    // a null listener throws here.
    this.this$0.listener.onAlternativeClick(AlternativesClickMode.BUTTON, this.val$routeToken);
  }
}
