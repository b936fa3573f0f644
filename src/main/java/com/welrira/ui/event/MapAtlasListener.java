/*
 * Callbacks the map screen raises. They cover route alternatives from navigation, a chosen icon,
 * map commands, route updates, context-menu actions (which return a boolean), and the map being
 * shown or search being opened.
 */
package com.welrira.ui.event;

import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.ui.activity.map.dialogs.MessageBinderListener;
import com.welrira.ui.graphics.DrawableSource;
import com.welrira.ui.mapview.Command;
import com.welrira.ui.model.DataSource;
import com.welrira.utils.RouteUpdateType;

public interface MapAtlasListener extends MessageBinderListener {
    void onNavigationEvent(final RouteAlternatives routeAlternatives);

    void onIconSelected(DrawableSource drawableSource);

    void onCommand(Command command);

    void onRouteUpdate(RouteUpdateType routeUpdateType);

    boolean onContextMenuAction(MapContextMenuAction action, DataSource dataSource);

    void onMapShown();

    void onSearchOpened();

    /**
     * Actions passed to onContextMenuAction together with a DataSource.
     */
    static enum MapContextMenuAction {
        MORE_INFO, NAVIGATE, ADD_POI;
    }

}
