/*
 * Single ADD_HOME list entry whose text and icon are always the add_home string and home drawable
 * resources, with nothing varying between instances.
 */
package com.welrira.ui.utils;

import com.welrira.Orange.R;

public final class AddHomeItem implements IPointListItem {

    public final int textResId ;
    public final int iconResId ;

    public AddHomeItem(){
        this.textResId = R.string.add_home;
        this.iconResId = R.drawable.home;
    }

    @Override
    public final IPointListItemType getItemType() {
        return IPointListItemType.ADD_HOME;
    }
}
