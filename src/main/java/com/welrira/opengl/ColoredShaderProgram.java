/*
 * Draws untextured shapes whose color is interpolated between vertices. The vertex shader scales
 * each position by uSize, shifts it by uCenter and then applies uMVPMatrix. For example, aPosition
 * (0.5, 1) with uSize (10, 20) and uCenter (100, 50) lands at (105, 70) before the matrix. The
 * three uniform names are handed to MatrixProgram.
 */
package com.welrira.opengl;

/** Shader filling shapes with interpolated vertex colors, without textures. */
final class ColoredShaderProgram extends MatrixProgram {
    ColoredShaderProgram() {
        super(VERTEX_SHADER, FRAGMENT_SHADER, "uMVPMatrix", "uCenter", "uSize");
    }

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform vec2 uCenter;\n" +
            "uniform vec2 uSize;\n" +
            "\n" +
            "attribute vec2 aPosition;\n" +
            "attribute vec4 aColor;\n" +
            "\n" +
            "varying vec4 vColor;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * vec4(uCenter + aPosition * uSize, 0, 1);\n" +
            "    vColor = aColor;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec4 vColor;\n" +
            "void main() {\n" +
            "  gl_FragColor = vColor;\n" +
            "}\n";
}
