/*
 * Compiles a shader pair that draws 2D positions through an MVP matrix with per-vertex colors
 * scaled by one alpha uniform. Both uniform locations are looked up once at construction, and
 * TileBuffer.prepare later uploads values to them through UniformSink.apply.
 */
package com.welrira.opengl;

public final class AlphaProgram extends Program {
    /*
     * Draws per-vertex colors; the vertex shader multiplies them by the
     * "uAlpha" uniform.
     */
    static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec4 vColor;\n" +
            "void main() {\n" +
            "  gl_FragColor = vColor; \n" +
            "}\n";

    /**
     * z is fixed at 0 and w at 1. Alpha multiplies all four color channels, so it scales RGB as
     * well as the alpha channel.
     */
    static final String VERTEX_SHADER =
            "uniform float uAlpha;\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec2 aPosition;\n" +
            "attribute vec4 aColor;\n" +
            "varying vec4 vColor;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * vec4(aPosition, 0, 1);\n" +
            "  vColor = aColor * uAlpha;\n" +
            "}\n";

    final int alphaLocation;
    final int mvpMatrixLocation;

    public AlphaProgram() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);

        this.alphaLocation = getUniformLocation("uAlpha");
        this.mvpMatrixLocation = getUniformLocation("uMVPMatrix");
    }
}
