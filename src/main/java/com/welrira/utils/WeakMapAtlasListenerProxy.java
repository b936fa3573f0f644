/*
 * Forwards its MapAtlasListener callbacks to a listener held only weakly, so the proxy does not
 * keep that listener alive. When no listener is set or it has been collected, void callbacks are
 * dropped, onContextMenuAction returns false, and both message-type queries return TOAST.
 */
package com.welrira.utils;

import com.welrira.net.protocol.errors.ErrorResponse;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.ui.activity.map.dialogs.MessageBinderListener;
import com.welrira.ui.event.MapAtlasListener;
import com.welrira.ui.graphics.DrawableSource;
import com.welrira.ui.mapview.Command;
import com.welrira.ui.model.DataSource;

import java.lang.ref.WeakReference;

public final class WeakMapAtlasListenerProxy implements MapAtlasListener {
  /**
   * Starts empty; callers attach a listener by assigning a new WeakReference and must keep their
   * own strong reference, or the target can vanish at any garbage collection.
   */
  public WeakReference<MapAtlasListener> listenerRef = new WeakReference<>(null);

  /**
   * May return null on any call, since the referent can be cleared between calls.
   */
  private MapAtlasListener currentListener() {
    return this.listenerRef.get();
  }

  @Override
  public final void onCommand(Command command) {
    // Each callback reads the reference once into a local, so the null check and the call use the
    // same object even if the reference is cleared in between.
    MapAtlasListener listener = this.currentListener();
    if (listener != null) {
      listener.onCommand(command);
    }
  }

  @Override
  public final boolean onContextMenuAction(MapAtlasListener.MapContextMenuAction action, DataSource dataSource) {
    MapAtlasListener listener = this.currentListener();
    // Reports the action as unhandled when no listener is attached.
    return listener != null && listener.onContextMenuAction(action, dataSource);
  }

  @Override
  public final void onMapShown() {
    MapAtlasListener listener = this.currentListener();
    if (listener != null) {
      listener.onMapShown();
    }
  }

  @Override
  public final void onDismissed() {
    MapAtlasListener listener = this.currentListener();
    if (listener != null) {
      listener.onDismissed();
    }
  }

  @Override
  public final MessageBinderListener.MessageType resolveMessageType(ErrorResponse errorResponse) {
    MapAtlasListener listener = this.currentListener();
    // TOAST is the fallback message type when there is no listener.
    return listener != null ? listener.resolveMessageType(errorResponse) : MessageBinderListener.MessageType.TOAST;
  }

  @Override
  public final MessageBinderListener.MessageType messageTypeForFlag(boolean flag) {
    MapAtlasListener listener = this.currentListener();
    return listener != null ? listener.messageTypeForFlag(flag) : MessageBinderListener.MessageType.TOAST;
  }

  @Override
  public final void onRouteUpdate(RouteUpdateType type) {
    MapAtlasListener listener = this.currentListener();
    if (listener != null) {
      listener.onRouteUpdate(type);
    }
  }

  @Override
  public final void onIconSelected(DrawableSource drawableSource) {
    MapAtlasListener listener = this.currentListener();
    if (listener != null) {
      listener.onIconSelected(drawableSource);
    }
  }

  @Override
  public final void onNavigationEvent(RouteAlternatives routeAlternatives) {
    MapAtlasListener listener = this.currentListener();
    if (listener != null) {
      listener.onNavigationEvent(routeAlternatives);
    }
  }

  @Override
  public final void onSearchOpened() {
    MapAtlasListener listener = this.currentListener();
    if (listener != null) {
      listener.onSearchOpened();
    }
  }
}
