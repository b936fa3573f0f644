/*
 * GLES 2.0 program that draws a haze as a textured quad facing the camera. The vertex shader
 * scales each unit position by uHazeSize and lays it along the camera's right and up axes around
 * uHazeCenter, then applies the MVP matrix. The fragment shader mixes the texel's colour with its
 * alpha through uColorTransform, then tints the result by the vertex colour and uAlpha. The
 * setters write uniforms with glUniform, which targets whichever program is current, so they
 * assume this one is in use.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import com.welrira.opengl.api.MapRenderer;

public final class HazeProgram extends Program implements MapRenderer {

    private final float[] cameraVectors = new float[6];

    private final int mvpMatrixHandle;
    private final int hazeCenterHandle;
    private final int hazeSizeHandle;
    private final int colorTransformHandle;
    private final int alphaHandle;
    private final int cameraRightHandle;
    private final int cameraUpHandle;
    private final VertexAttributeBinding resourceHandle;

    public HazeProgram() {
        super("uniform mat4 uMVPMatrix;\nuniform vec3 uCameraRight;\nuniform vec3 uCameraUp;\nuniform vec2 uHazeCenter;\nuniform vec2 uHazeSize;\nuniform vec2 uColorTransform;\nuniform float uAlpha;\n\nattribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nattribute vec4 aColor;\n\nvarying vec2 vTextureCoord;\nvarying vec4 vColor;\n\nvoid main() {\n    vec3 center = vec3(uHazeCenter, 0);\n    float sx = aPosition.x * uHazeSize.x;\n    float sy = aPosition.y * uHazeSize.y;\n    vec3 vertexWorld = center + uCameraRight * sx + uCameraUp * sy;\n    gl_Position = uMVPMatrix * vec4(vertexWorld, 1);\n    vTextureCoord = aTextureCoord;\n    vColor = aColor;\n}\n",
                "precision mediump float;\n\nuniform float uAlpha;\nuniform vec2 uColorTransform;\nuniform sampler2D sTexture;\n\nvarying vec2 vTextureCoord;\nvarying vec4 vColor;\n\nvoid main() {\n  vec4 texel = texture2D(sTexture, vTextureCoord);\n  float a = texel.a;\n  vec3 rgb = texel.rgb * uColorTransform[0] + vec3(a, a, a) * uColorTransform[1];\n  gl_FragColor = vColor * vec4(rgb, a) * uAlpha;\n}\n");

        mvpMatrixHandle = getUniformLocation("uMVPMatrix");
        cameraRightHandle = requireUniformLocation("uCameraRight");
        cameraUpHandle = requireUniformLocation("uCameraUp");
        hazeCenterHandle = requireUniformLocation("uHazeCenter");
        hazeSizeHandle = requireUniformLocation("uHazeSize");
        colorTransformHandle = requireUniformLocation("uColorTransform");
        alphaHandle = requireUniformLocation("uAlpha");
        resourceHandle = PositionTexcoordColorFormat.getInstance().createDrawable(this);
    }

    @Override
    public final void setCamera(final Camera camera) {
        // One array receives both axes: the right vector is read from offsets 0–2 and the up
        // vector from offsets 3–5.
        camera.getScreenAxes(cameraVectors, cameraVectors);
        GLES20.glUniform3fv(cameraRightHandle, 1, cameraVectors, 0);
        GlErrorChecker.checkGlError("glUniform3fv");
        GLES20.glUniform3fv(cameraUpHandle, 1, cameraVectors, 3);
        GlErrorChecker.checkGlError("glUniform3fv");
    }

    @Override
    public final void setStyle(UniformSink style) {
        style.apply(mvpMatrixHandle, -1);
    }

    @Override
    public final void setBounds(float centerX, float centerY, float sizeX, float sizeY) {
        GLES20.glUniform2f(hazeCenterHandle, centerX, centerY);
        GlErrorChecker.checkGlError("glUniform2f");
        GLES20.glUniform2f(hazeSizeHandle, sizeX, sizeY);
        GlErrorChecker.checkGlError("glUniform2f");
        // Every setBounds call also resets uAlpha to 1.
        GLES20.glUniform1f(alphaHandle, 1.0f);
        GlErrorChecker.checkGlError("glUniform1f");
    }

    @Override
    public final void reset() {
        // The shader computes rgb = texel.rgb × x + alpha × y, so (1, 0) keeps the texture colour
        // unchanged, while (0, 1) would replace it with its alpha as grey.
        GLES20.glUniform2f(colorTransformHandle, 1.0f, 0.0f);
        GlErrorChecker.checkGlError("glUniform2f");
    }

    @Override
    public final void show() {
        resourceHandle.enable();
    }

    @Override
    public final void hide() {
        resourceHandle.disable();
    }
}
