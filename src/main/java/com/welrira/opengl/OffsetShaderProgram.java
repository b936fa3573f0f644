/*
 * Builds a GL program that draws textured vertices pushed away from an anchor position by a scaled
 * offset whose length is capped. The fragment shader lays the texel over the vertex colour, which
 * is premultiplied by its alpha, and scales the result by uAlpha. Uniform locations are looked up
 * once, for callers to upload values to.
 */
package com.welrira.opengl;

public final class OffsetShaderProgram extends ShaderProgramBase {

  /**
   * Field initialisers run after the super constructor, so these lookups see the program built
   * from the sources below.
   */
  final int alphaLocation = getUniformLocation("uAlpha");
  final int mvpMatrixLocation = getUniformLocation("uMVPMatrix");
  final int scaleLocation = getUniformLocation("uScale");

  public OffsetShaderProgram() {
    // The offset is scaled by uScale and then capped at aLength times the length of (uScale *
    // aWidthToLength, 1); epsilon keeps a zero offset from dividing by zero. For example, offset
    // (3,4) with uScale 1, aWidthToLength 0 and aLength 2 gives limit 2 and magnitude 0.4, so the
    // final offset has length 2.
    super(
        "const float epsilon = 1E-24;\n" +
            "\n" +
            "uniform float uAlpha;\n" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform float uScale;\n" +
            "\n" +
            "attribute vec2 aPosition;\n" +
            "attribute vec2 aOffset;\n" +
            "attribute float aLength;\n" +
            "attribute float aWidthToLength;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "attribute vec4 aColor;\n" +
            "\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec4 vColor;\n" +
            "\n" +
            "void main() {\n" +
            "  vec2 offset = aOffset * uScale;\n" +
            "  float limit = aLength * length(vec2(uScale * aWidthToLength, 1));\n" +
            "  float magnitude = min(1.0, limit / max(length(offset), epsilon));\n" +
            "  gl_Position = uMVPMatrix * vec4(aPosition + offset * magnitude, 0, 1);\n" +
            "  vTextureCoord = aTextureCoord;\n" +
            "  vColor = vec4(aColor.rgb * aColor.a, aColor.a);\n" +
            "}\n",
        "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec4 vColor;\n" +
            "uniform float uAlpha;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  vec4 texel = texture2D(sTexture, vTextureCoord); \n" +
            "  gl_FragColor = (texel + vColor * (1.0 - texel.a)) * uAlpha; \n" +
            "}\n"
    );
  }
}
