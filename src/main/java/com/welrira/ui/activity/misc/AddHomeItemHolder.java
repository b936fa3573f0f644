/*
 * Fills a list row for an add-home entry. The holder keeps the row view it was built with. On each
 * bind it copies the item's icon and title resource ids into that row's image and text views.
 */
package com.welrira.ui.activity.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.menus.adapters.PointListItemHandler;
import com.welrira.ui.utils.AddHomeItem;
import com.welrira.ui.utils.IPointListItem;
import com.welrira.ui.utils.IPointListItem.IPointListItemType;

public final class AddHomeItemHolder implements PointListItemHandler {

    private final View itemView;

    public AddHomeItemHolder(final View itemView) {
    	this.itemView = itemView;
    }

    /**
     * Items of any other type leave the row untouched. The type check comes before the cast, so
     * only an ADD_HOME item is cast.
     */
    @Override
	public final void bind(final IPointListItem itemObject, DrawableFactory factory) {
        if (itemObject.getItemType() == IPointListItemType.ADD_HOME) {
            AddHomeItem addHomeItem = (AddHomeItem) itemObject;
            ((ImageView) itemView.findViewById(R.id.button_item_icon)).setImageResource(addHomeItem.iconResId);
            ((TextView) itemView.findViewById(R.id.button_item_title)).setText(addHomeItem.textResId);
        }
    }

    @Override
    public final IPointListItemType getItemType() {
        return IPointListItemType.ADD_HOME;
    }

}
