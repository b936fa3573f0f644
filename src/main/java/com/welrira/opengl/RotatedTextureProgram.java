/*
 * A GLES2 program that draws a textured quad rotated about a center and adjusts its saturation and
 * opacity. The vertex shader scales aPosition by uSize along axes rotated clockwise by
 * uRotationAngle, then adds uCenter. The fragment shader blends each texel with its luma grey
 * using uSaturation: 0 gives grey, 1 the original colour. It then multiplies all four channels by
 * uAlpha. glUniform calls act on the program in use, so setUniforms must be called while this
 * program is active.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

final class RotatedTextureProgram extends Program {
    private final int mvpMatrixLocation;
    private final int alphaLocation;
    private final int saturationLocation;
    private final int rotationAngleLocation;
    private final int centerLocation;
    private final int sizeLocation;
    
    final VertexAttributeBinding attributes;

    public RotatedTextureProgram() {
        super(
            "" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform float uAlpha;\n" +
            "uniform float uSaturation;\n" +
            "uniform float uRotationAngle; // true north, clockwise\n" +
            "uniform vec2 uCenter;\n" +
            "uniform vec2 uSize;\n" +
            "attribute vec2 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "\n" +
            "void main() {\n" +
            "    float sinA = sin(uRotationAngle);\n" +
            "    float cosA = cos(uRotationAngle);\n" +
            "    vec2 right = vec2(cosA, -sinA) * uSize * aPosition.x;\n" +
            "    vec2 up    = vec2(sinA,  cosA) * uSize * aPosition.y;\n" +
            "    vec2 vertexWorld = uCenter + right + up;\n" +
            "    gl_Position = uMVPMatrix * vec4(vertexWorld, 0, 1);\n" +
            "    vTextureCoord = aTextureCoord;\n" +
            "}\n",
            "" +
            "precision mediump float;\n" +
            "uniform float uAlpha;\n" +
            "uniform float uSaturation;\n" +
            "uniform sampler2D sTexture;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  vec4 texel = texture2D(sTexture, vTextureCoord);\n" +
            "  float y = 0.299 * texel.r + 0.587 * texel.g + 0.114 * texel.b;\n" +
            "  gl_FragColor = mix(vec4(y, y, y, texel.a), texel, uSaturation) * uAlpha;\n" +
            "}\n"
        );
        
        // Only uMVPMatrix uses the plain lookup; every other uniform goes through
        // requireUniformLocation.
        this.mvpMatrixLocation = this.getUniformLocation("uMVPMatrix");
        this.alphaLocation = this.requireUniformLocation("uAlpha");
        this.saturationLocation = this.requireUniformLocation("uSaturation");
        this.rotationAngleLocation = this.requireUniformLocation("uRotationAngle");
        this.centerLocation = this.requireUniformLocation("uCenter");
        this.sizeLocation = this.requireUniformLocation("uSize");
        
        // The attribute binding is resolved after the shaders are compiled, because it queries
        // this program's attribute locations.
        this.attributes = PositionTexcoordColorFormat.getInstance().createDrawable(this);
    }
    
    public final void applyTo(UniformSink sink) {
        sink.apply(mvpMatrixLocation, -1);
    }
    
    /**
     * angle is in radians, as GLSL sin and cos expect. E.g. PI/2 turns the quad's x axis from (1,
     * 0) to (0, -1), a quarter turn clockwise. width and height scale aPosition before the
     * rotation, so a position of 0.5 reaches half the size from the center. Each uniform call is
     * followed by its own error check.
     */
    public final void setUniforms(float centerX, float centerY, float width, float height, float alpha, float saturation, float angle) {
        GLES20.glUniform1f(alphaLocation, alpha);
        GlErrorChecker.checkGlError("glUniform1f");

        GLES20.glUniform1f(saturationLocation, saturation);
        GlErrorChecker.checkGlError("glUniform1f");

        GLES20.glUniform1f(rotationAngleLocation, angle);
        GlErrorChecker.checkGlError("glUniform1f");
        
        GLES20.glUniform2f(centerLocation, centerX, centerY);
        GlErrorChecker.checkGlError("glUniform2f");
        
        GLES20.glUniform2f(sizeLocation, width, height);
        GlErrorChecker.checkGlError("glUniform2f");
    }
}
