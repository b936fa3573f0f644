/*
 * A Runnable that, when run, sets the view given at construction to VISIBLE; it also keeps the
 * container passed with that view.
 */
package com.welrira.view;

import android.view.View;

public final class ShowViewRunnable
  implements Runnable
{
  final MapButtonsContainer container;
  final View view;

  public ShowViewRunnable(MapButtonsContainer paramMapButtonsContainer, View paramView)
  {
    this.container = paramMapButtonsContainer;
    this.view = paramView;
  }

  public final void run()
  {
    this.view.setVisibility(View.VISIBLE);
  }
}
