package com.welrira.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;

/**
 * Row item with the ICON highlight type that shows a title string and an icon drawable, both given
 * as resource ids. Two items are equal when both ids match, and the hash 31*title+icon stays
 * consistent with that.
 */
public final class TitleIconRowItem extends HighlightedRowItem {
  private final int titleRes;
  private final int iconRes;

  public TitleIconRowItem(int titleRes, int iconRes) {
    super(HighlightType.ICON);
    this.titleRes = titleRes;
    this.iconRes = iconRes;
  }

  /**
   * Fills the passed view in place and returns it; the view must contain title and icon children,
   * or findViewById yields null.
   */
  @Override
  public final View buildView(View rowView) {
    ((TextView) rowView.findViewById(R.id.title)).setText(this.titleRes);
    ((ImageView) rowView.findViewById(R.id.icon)).setImageResource(this.iconRes);
    return rowView;
  }

  @Override
  public final int getPriority() {
    return com.welrira.Orange.R.layout.reward_title_item;
  }

  @Override
  public final boolean equals(Object object) {
    if (this != object) {
      if (!(object instanceof TitleIconRowItem)) {
        return false;
      }

      TitleIconRowItem our = (TitleIconRowItem) object;
      if (this.titleRes != our.titleRes) {
        return false;
      }

      if (this.iconRes != our.iconRes) {
        return false;
      }
    }

    return true;
  }

  @Override
  public final int hashCode() {
    return 31 * this.titleRes + this.iconRes;
  }
}
