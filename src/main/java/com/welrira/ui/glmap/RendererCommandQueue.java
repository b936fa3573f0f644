/*
 * Buffers render tasks until a RenderBridge can take them: enqueue tries the attached bridge first
 * and keeps any task it rejects, or every task while none is attached, in arrival order.
 * attachTarget later replays that backlog into the new bridge. Subclasses receive the results that
 * tasks send back through the abstract apply methods.
 */
package com.welrira.ui.glmap;

import com.welrira.datamodel.GeoLocation;
import com.welrira.opengl.MapRendererControls;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteDefinition;

import java.util.ArrayList;
import java.util.List;

abstract class RendererCommandQueue {

  /**
   * Shared two-element buffer that receives screen x and y from project calls.
   */
  final float[] scratch = new float[2];
  RenderBridge target;
  private final List<RenderBridge.RenderTask> pending = new ArrayList<RenderBridge.RenderTask>();

  protected abstract void applyTilt(float tiltDegrees);

  protected abstract void applyPosition(GeoLocation location, float screenX, float screenY, MapViewport.MapViewportListener callback);

  protected abstract void applyTarget(GeoLocation location, MapViewport.MapViewportListener callback);

  // Hands over the tasks collected while no renderer was attached.
  final void attachTarget(RenderBridge renderer) {
    target = renderer;
    // Attaching null only detaches; the backlog stays until a non-null bridge arrives.
    if (renderer != null) {
      for (RenderBridge.RenderTask cmd : pending) {
        renderer.queueTask(cmd);
      }

      pending.clear();
    }
  }

  final void enqueue(RenderBridge.RenderTask cmd) {
    if (target == null || !target.queueTask(cmd)) {
      pending.add(cmd);
    }
  }

  final void queueRoute(final RouteDefinition route, final RouteAlternatives waypoints) {
    // The route and alternatives are captured by the anonymous task, so the renderer reads them
    // when it runs the task, not at enqueue time.
    enqueue(new RenderBridge.RenderTask() {
      @Override
      final void applyTo(MapRendererControls r) {
        r.setRoute(route, waypoints);
      }
    });
  }

  final void queueScale(final float value) {
    enqueue(new RenderBridge.RenderTask() {
      @Override
      final void applyTo(MapRendererControls r) {
        r.animateZoom(value);
      }
    });
  }

}
