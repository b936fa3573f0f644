/*
 * Adds the icon store kind and the icon id that decide how a ranked item is drawn.
 */
package com.welrira.datamodel.geometry;

import com.welrira.ui.graphics.icons.IconStoreKind;

/**
 * Item drawn with an icon of an icon store; the priority is the icon's id within its kind.
 */
public interface RankedIconItem extends RankedItem {

    IconStoreKind getIconKind();

    int getPriority();

}
