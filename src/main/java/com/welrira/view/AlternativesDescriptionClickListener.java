/*
 * Click listener that forwards a click on the alternatives description to the description's
 * listener in DESCRIPTION mode.
 */
package com.welrira.view;

import android.view.View;

final class AlternativesDescriptionClickListener
    implements View.OnClickListener {
  final AlternativesDescription description;

  AlternativesDescriptionClickListener(AlternativesDescription AlternativesDescription) {
    this.description = AlternativesDescription;
  }

  @Override
  public final void onClick(View view) {
    // DESCRIPTION clicks carry no hash object; the listener is read at click time.
    description.listener.onAlternativeClick(AlternativesClickMode.DESCRIPTION, null);
  }
}
