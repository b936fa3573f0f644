/*
 * Compiles a camera-facing billboard shader pair and caches its uniform locations. The vertex
 * shader puts each vertex at the billboard center (z = 0), offset by aPosition scaled by
 * uBillboardSize along the camera's right and up vectors, so every quad faces the viewer. The
 * fragment shader samples the texture, may invert its color through uColorTransform, and
 * multiplies by the vertex color and uAlpha. Camera, MVP and color transform are set through this
 * class; the center, size and alpha locations and the vertex binding are package-visible so
 * drawing code can set them per element.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

public final class BillboardProgram extends Program {
    private final float[] scratch;
    private final int mvpMatrixLocation;
    private final int cameraRightLocation;
    private final int cameraUpLocation;
    final int billboardCenterLocation;
    final int billboardSizeLocation;
    private final int colorTransformLocation;
    final int alphaLocation;
    final VertexAttributeBinding binding;

    public BillboardProgram() {
        super(
                ""
                        + "uniform mat4 uMVPMatrix;\n"
                        + "uniform vec3 uCameraRight;\n"
                        + "uniform vec3 uCameraUp;\n"
                        + "uniform vec2 uBillboardCenter;\n"
                        + "uniform vec2 uBillboardSize;\n"
                        + "uniform vec2 uColorTransform;\n"
                        + "uniform float uAlpha;\n"
                        + "\n"
                        + "attribute vec2 aPosition;\n"
                        + "attribute vec2 aTextureCoord;\n"
                        + "attribute vec4 aColor;\n"
                        + "\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "varying vec4 vColor;\n"
                        + "\n"
                        + "void main() {\n"
                        + "    vec3 center = vec3(uBillboardCenter, 0);\n"
                        + "    float sx = aPosition.x * uBillboardSize.x;\n"
                        + "    float sy = aPosition.y * uBillboardSize.y;\n"
                        + "    vec3 vertexWorld = center + uCameraRight * sx + uCameraUp * sy;\n"
                        + "    gl_Position = uMVPMatrix * vec4(vertexWorld, 1);\n"
                        + "    vTextureCoord = aTextureCoord;\n"
                        + "    vColor = aColor;\n"
                        + "}\n",
                ""
                        + "precision mediump float;\n"
                        + "\n"
                        + "uniform float uAlpha;\n"
                        + "uniform vec2 uColorTransform;\n"
                        + "uniform sampler2D sTexture;\n"
                        + "\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "varying vec4 vColor;\n"
                        + "\n"
                        + "void main() {\n"
                        + "  vec4 texel = texture2D(sTexture, vTextureCoord);\n"
                        + "  float a = texel.a;\n"
                        + "  vec3 rgb = texel.rgb * uColorTransform[0] + vec3(a, a, a) * uColorTransform[1];\n"
                        + "  gl_FragColor = vColor * vec4(rgb, a) * uAlpha;\n"
                        + "}\n");

        // Reused on every setCamera call, so no array is allocated per frame.
        this.scratch = new float[6];
        this.mvpMatrixLocation = this.getUniformLocation("uMVPMatrix");
        this.cameraRightLocation = this.requireUniformLocation("uCameraRight");
        this.cameraUpLocation = this.requireUniformLocation("uCameraUp");
        this.billboardCenterLocation = this.requireUniformLocation("uBillboardCenter");
        this.billboardSizeLocation = this.requireUniformLocation("uBillboardSize");
        this.colorTransformLocation = this.requireUniformLocation("uColorTransform");
        this.alphaLocation = this.requireUniformLocation("uAlpha");
        // The binding is made last because createDrawable receives this program and may need its
        // state.
        this.binding = PositionTexcoordColorFormat.getInstance().createDrawable(this);
    }

    /**
     * @param camera Camera that fills the right (0..2) and up (3..5) vectors
     */
    public final void setCamera(Camera camera) {
        camera.getScreenAxes(this.scratch, this.scratch);
        // Offsets 0 and 3 pick the right and up vectors out of the one scratch array, and each
        // upload is checked on its own.
        GLES20.glUniform3fv(this.cameraRightLocation, 1, this.scratch, 0);
        GlErrorChecker.checkGlError("glUniform3fv");
        GLES20.glUniform3fv(this.cameraUpLocation, 1, this.scratch, 3);
        GlErrorChecker.checkGlError("glUniform3fv");
    }

    public final void setMvpMatrix(UniformSink sink) {
        // The sink writes the matrix to this location itself; the program only supplies where it
        // goes.
        sink.apply(this.mvpMatrixLocation, -1);
    }

    public final void setColorTransform(boolean flag) {
        // With flag true the pair is (-1, 1), so rgb becomes a - texel.rgb, which inverts the
        // color: a texel of 0.2 with alpha 1 turns into 0.8. With flag false the pair is (1, 0)
        // and the texel color passes through unchanged.
        GLES20.glUniform2f(this.colorTransformLocation, flag ? -1.0F : 1.0F, !flag ? 0.0F : 1.0F);
        GlErrorChecker.checkGlError("glUniform2f");
    }
}
