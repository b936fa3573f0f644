/*
 * Turns a pending GLES20 error into a RuntimeException that names the operation, but only when
 * debug mode is on.
 */
package com.welrira.opengl;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.welrira.configuration.DebugFlags;

public final class GlErrorChecker {

    static void checkGlError(String operation) {
        int error;
        // Because of short-circuit evaluation, glGetError runs only in debug mode, and a message
        // falls back to the numeric code when gluErrorString returns null.
        if (DebugFlags.debugMode && (error = GLES20.glGetError()) != 0) {
            String message = GLU.gluErrorString(error);
            throw new RuntimeException(operation + ": " + (message == null ? "glError " + error : message));
        }
    }
}
