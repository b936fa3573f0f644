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
    // Visibility 0 is View.VISIBLE.
    this.view.setVisibility(0);
  }
}
