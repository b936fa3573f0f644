/*
 * Drives each OpenGL frame of the map as a GLSurfaceView renderer, whose callbacks run on the GL
 * thread. Surface creation and surface changes both reset the frame timestamp, so the first frame
 * after either one measures time from that event. Each frame turns the elapsed clock time into a
 * float step through frameTimer and feeds that step to the animation stepper, the camera and the
 * tile collector. It then refreshes the tile frustum from the camera and updates the GL state and
 * the tile stages in a fixed order before rebinding the two buffer targets.
 */
package com.welrira.tilerender;

import android.opengl.GLSurfaceView;

import com.welrira.j.contracts.Disposable;
import com.welrira.j.contracts.FloatConsumer;
import com.welrira.j.contracts.DistanceIndex;
import com.welrira.j.contracts.Lifecycle;
import com.welrira.j.contracts.Resettable;
import com.welrira.j.contracts.ShaderHolder;
import com.welrira.j.contracts.Stoppable;
import com.welrira.j.contracts.Stub;
import com.welrira.j.contracts.ViewBinder;
import com.welrira.j.contracts.ZoomListener;
import com.welrira.j.platform.api.ClockApi;
import com.welrira.j.platform.api.GlApi;
import com.welrira.opengl.Camera;
import com.welrira.opengl.CameraTileFrustum;
import com.welrira.opengl.RenderContext;

import javax.inject.Inject;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class MapRenderer implements GLSurfaceView.Renderer {

    private final ZoomListener tileCollector;
    private final Resettable tileSetWriter;
    private final Disposable tileSyncer;
    private final Stoppable tileLayerPainter;
    private final Lifecycle glStateCache;
    private final Stub tileListener;
    private final Camera camera;
    private final FloatConsumer animationStepper;
    private final ClockApi frameClock;
    private final DistanceIndex frameTimer;
    private final RenderContext glSurfaceBuffer;
    private final ViewBinder viewVisibility;
    private final CameraTileFrustum tileOverlayPainter;
    private final ShaderHolder tileTextureCache;
    private final GlApi bufferBinder;

    /**
     * Clock reading of the previous frame, or of the last surface callback; each frame subtracts
     * it from the current reading to get its step.
     */
    private long lastFrameTime;

    @Inject
    public MapRenderer(ZoomListener tileCollector,
                       Resettable tileSetWriter,
                       Disposable tileSyncer,
                       Stoppable tileLayerPainter,
                       Lifecycle glStateCache,
                       Stub tileListener,
                       Camera camera,
                       FloatConsumer animationStepper,
                       ClockApi frameClock,
                       DistanceIndex frameTimer,
                       RenderContext glSurfaceBuffer,
                       ViewBinder viewVisibility,
                       CameraTileFrustum tileOverlayPainter,
                       ShaderHolder tileTextureCache,
                       GlApi bufferBinder) {
        this.tileCollector = tileCollector;
        this.tileSetWriter = tileSetWriter;
        this.tileSyncer = tileSyncer;
        this.tileLayerPainter = tileLayerPainter;
        this.glStateCache = glStateCache;
        this.tileListener = tileListener;
        this.camera = camera;
        this.animationStepper = animationStepper;
        this.frameClock = frameClock;
        this.frameTimer = frameTimer;
        this.glSurfaceBuffer = glSurfaceBuffer;
        this.viewVisibility = viewVisibility;
        this.tileOverlayPainter = tileOverlayPainter;
        this.tileTextureCache = tileTextureCache;
        this.bufferBinder = bufferBinder;

    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Setting it here keeps the first frame's step from covering the time before the surface
        // existed.
        this.lastFrameTime = frameClock.nanoTime();
        // With ViewVisibilityController as the binder, this posts a task that sets the attached
        // view to GONE.
        this.viewVisibility.detach();
        this.glSurfaceBuffer.initialize();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Resetting the timestamp here as well keeps the time spent on a resize from appearing as
        // one long step in the next frame.
        this.lastFrameTime = frameClock.nanoTime();
        this.camera.setViewport(width, height);
        this.tileTextureCache.init();
        this.tileCollector.invalidate();
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        long nanos = frameClock.nanoTime();
        // The raw nanosecond difference since the last frame is turned into the float step by
        // frameTimer; frames 16,000,000 ns apart pass 16000000 to getOffset.
        float deltaSeconds = frameTimer.getOffset(nanos - lastFrameTime);

        this.animationStepper.setValue(deltaSeconds);
        // Updated only after the difference is taken, so the next frame measures from this frame's
        // clock reading.
        lastFrameTime = nanos;
        camera.animate(deltaSeconds);

        // Runs after camera.animate, so the frustum is built from this frame's camera rather than
        // the previous one's.
        tileOverlayPainter.update(camera, 0, 0, 0, 0);
        tileCollector.setZoom(deltaSeconds);
        bufferBinder.disableDepthTest();
        glStateCache.update();
        tileCollector.update();
        tileSetWriter.update();
        tileLayerPainter.update();
        tileSyncer.update();
        bufferBinder.bindBuffer(34962); // GL_ARRAY_BUFFER
        bufferBinder.bindBuffer(34963); // GL_ELEMENT_ARRAY_BUFFER
    }
}
