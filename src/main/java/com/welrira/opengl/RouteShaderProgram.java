/*
 * Builds the GL program that draws the route. Vertices are offset and capped as in
 * OffsetShaderProgram, and each vertex also gets a signed progress side from comparing its
 * two-part route progress with uRouteProgress. Fragments whose side is negative are made
 * transparent. The rest are tinted by uColor and have their alpha remapped through uAlphaScale and
 * uAlphaConst.
 */
package com.welrira.opengl;

final class RouteShaderProgram extends ShaderProgramBase {

  /**
   * These lookups run after the super constructor, so they query the program built from the
   * sources below.
   */
  final int routeProgressLocation = getUniformLocation("uRouteProgress");
  final int mvpMatrixLocation = getUniformLocation("uMVPMatrix");
  final int scaleLocation = getUniformLocation("uScale");
  final int alphaLocation = getUniformLocation("uAlpha");
  final int alphaConstLocation = getUniformLocation("uAlphaConst");
  final int alphaScaleLocation = getUniformLocation("uAlphaScale");
  final int colorLocation = getUniformLocation("uColor");

  public RouteShaderProgram() {
    // vProgressSide is the high difference, clamped to ±16, times 1024 plus the low difference,
    // matching the 10-bit split in RouteVertexFormat. A vertex at (5,10) against a current
    // progress of (5,20) gives -10 and is hidden. In the fragment shader, texel alpha 0.5 with
    // uAlphaScale 2 and uAlphaConst 0 clamps aScaled to 1, and rgb is divided by the texel alpha,
    // using 1 when that alpha is zero.
    super(
        "const float delta_limit = 16.0; //pow(2.0, 4.0);\n" +
        "const float range = 1024.0; //pow(2.0, 10.0);\n" +
        "const float epsilon = 1E-24;\n" +
        "\n" +
        "uniform vec2  uRouteProgress;\n" +
        "uniform mat4  uMVPMatrix;\n" +
        "uniform float uScale;\n" +
        "uniform float uAlpha;\n" +
        "uniform float uSaturation;\n" +
        "uniform float uBrightness;\n" +
        "\n" +
        "attribute vec2 aPosition;\n" +
        "attribute vec2 aOffset;\n" +
        "attribute float aLength;\n" +
        "attribute float aWidthToLength;\n" +
        "attribute vec2 aTextureCoord;\n" +
        "attribute vec2 aRouteProgress;\n" +
        "\n" +
        "varying vec2 vTextureCoord;\n" +
        "varying float vProgressSide; // -1/0/+1 == before/at/after current progress value \n" +
        "\n" +
        "\n" +
        "void main() {\n" +
        "  vec2 offset = aOffset * uScale;\n" +
        "  float limit = aLength * length(vec2(uScale * aWidthToLength, 1));\n" +
        "  float magnitude = min(1.0, limit / max(length(offset), epsilon));\n" +
        "  gl_Position = uMVPMatrix * vec4(aPosition + offset * magnitude, 0, 1);\n" +
        "  vTextureCoord = aTextureCoord;\n" +
        "  vec2 delta = aRouteProgress - uRouteProgress;\n" +
        "  vProgressSide = clamp(delta[0], -delta_limit, delta_limit) * range + delta[1];\n" +
        "}\n",
        "precision mediump float;\n" +
        "\n" +
        "varying vec2 vTextureCoord;\n" +
        "varying float vProgressSide;\n" +
        "\n" +
        "uniform float uAlpha;\n" +
        "uniform float uAlphaScale;\n" +
        "uniform float uAlphaConst;\n" +
        "uniform vec3 uColor;\n" +
        "uniform sampler2D sTexture;\n" +
        "\n" +
        "\n" +
        "void main() {\n" +
        "  vec4 texel = texture2D(sTexture, vTextureCoord);\n" +
        "  vec3 rgb = uColor * texel.rgb;\n" +
        "  float a = uAlpha * (vProgressSide < 0.0 ? 0.0 : 1.0);\n" +
        "  float texelA = texel.a;\n" +
        "  float aScaled = clamp(uAlphaScale * texelA + uAlphaConst, 0.0, 1.0); \n" +
        "  gl_FragColor = vec4(rgb * aScaled/(texelA == 0.0 ? 1.0 : texelA), aScaled) * a;\n" +
        "}\n");
  }

  /**
   * Per-route colour, alpha and highlight flag, which StyleAnimator.update fills in.
   */
  static final class ShaderParams {
    float[] color;
    float alpha;
    boolean highlighted;
  }
}
