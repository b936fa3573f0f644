/*
 * Binds a GLSurfaceView to its renderer controls so that tasks run on the GL thread. Once disposed
 * is set, queueTask refuses tasks. RenderTask receives the renderer just before it is queued and
 * applies itself to it.
 */
package com.welrira.ui.glmap;

import android.opengl.GLSurfaceView;

import com.welrira.opengl.MapRendererControls;

final class RenderBridge {
    final MapRendererControls renderer;
    private final GLSurfaceView glView;
    boolean disposed;

    RenderBridge(GLSurfaceView glView, MapRendererControls renderer) {
        this.glView = glView;
        this.renderer = renderer;
    }

    final boolean queueTask(RenderTask task) {
        if (!disposed) {
            // The target is set before queueEvent, so run always sees the renderer of the bridge
            // that accepted the task.
            task.target = renderer;
            glView.queueEvent(task);
            return true;
        } else {
            // A refused task is not run; callers can act on the false return value.
            return false;
        }
    }

    static abstract class RenderTask implements Runnable {
        private MapRendererControls target;

        @Override
        final public void run() {
            applyTo(target);
        }

        abstract void applyTo(MapRendererControls renderer);
    }
}
