package com.welrira.j.platform;

import android.opengl.GLES20;

import com.welrira.j.platform.api.GlApi;

/**
 * GLES20 calls behind GlApi; all of them must run on the thread that owns the GL context.
 */
public final class GlEnvironment implements GlApi {

    @Override
    public final void disableDepthTest() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public final void setClearColor() {
        // Light grey 224/255, about 0.878 on every channel, fully opaque.
        GLES20.glClearColor(224.0f / 255, 224.0f / 255, 224.0f / 255, 1.0f);
    }

    @Override
    public final void clearBuffers() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    @Override
    public final void bindBuffer(int type) {
        // Binding buffer 0 unbinds whatever buffer was bound to the given target.
        GLES20.glBindBuffer(type, 0);
    }
}
