/*
 * Turns a list row into a tutorial entry. It reports the TUTORIAL holder type and the HINT item
 * type. Each bind hides the supplied view, then asks UserTutorialManager to show the persistent
 * SMART_POINTS tutorial in it, passing the stored dismiss action, but only when the bound item is
 * a HINT.
 */
package com.welrira.ui.activity.misc;

import android.view.View;

import com.welrira.ui.DrawableFactory;
import com.welrira.ui.activity.menus.adapters.PointListItemHandler;
import com.welrira.ui.controller.UserTutorialManager;
import com.welrira.ui.utils.IPointListItem;

public final class TutorialListItemHolder implements PointListItemHandler, IManeuverListItemHolder {

    private final View tutorialView;

    private final Runnable dismissAction;

    public TutorialListItemHolder(View tutorialView, Runnable dismissAction) {
        this.tutorialView = tutorialView;
        this.dismissAction = dismissAction;
    }

    public TutorialListItemHolder() {
        this(null, null);
    }

    @Override
    public final Type getType() {
        return Type.TUTORIAL;
    }

    @Override
    public final void bind(IPointListItem item, DrawableFactory drawableFactory) {
        // The view is hidden first, so a row bound to any item that is not a HINT stays out of
        // sight.
        tutorialView.setVisibility(View.GONE);
        if (item.getItemType() == IPointListItem.IPointListItemType.HINT) {
            UserTutorialManager.showPersistent(tutorialView, UserTutorialManager.Type.SMART_POINTS, dismissAction);
        }
    }

    @Override
    public final IPointListItem.IPointListItemType getItemType() {
        return IPointListItem.IPointListItemType.HINT;
    }
}
