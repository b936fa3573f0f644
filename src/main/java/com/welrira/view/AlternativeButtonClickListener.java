package com.welrira.view;

import android.view.View;

import com.welrira.net.protocol.objects.RouteToken;

/**
 * Sends a BUTTON click with the hash object fixed at construction time.
 */
final class AlternativeButtonClickListener implements View.OnClickListener {
  final AlternativeButton this$0;
  final RouteToken val$hashObject;

  AlternativeButtonClickListener(AlternativeButton alternativebutton, RouteToken hashobject) {
    this.this$0 = alternativebutton;
    this.val$hashObject = hashobject;
  }

  @Override
  public final void onClick(View view) {
    // Reads the listener when clicked, so a listener set after this object is built is still used;
    // a null listener throws here.
    this.this$0.listener.onAlternativeClick(AlternativesClickMode.BUTTON, this.val$hashObject);
  }
}
