/*
 * GLSL program for haze billboards. The vertex shader scales each vertex position by uSize, moves
 * it to uCenter and applies the matrix, shifts texture coordinates by uTextureOffset, and
 * premultiplies the vertex colour by its alpha. The fragment shader lays the texel over that
 * colour and scales the result, alpha included, by uAlpha. The base class gets the matrix, centre
 * and size names, while this class looks up the offset and alpha, and HazeUniforms uploads those
 * two after the base values.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

final class HazeShader extends MatrixProgram {
    final int textureOffsetLocation;
    final int alphaLocation;
    final VertexAttributeBinding programHandle;

    HazeShader() {
        // Blend example: a texel with alpha 0.25 lets 75% of the premultiplied vertex colour
        // through, and a uAlpha of 0.5 then halves everything.
        super(
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform vec2 uCenter;\n" +
                        "uniform vec2 uSize;\n" +
                        "uniform vec2 uTextureOffset;\n" +
                        "uniform float uAlpha;\n" +
                        "\n" +
                        "attribute vec2 aPosition;\n" +
                        "attribute vec2 aTextureCoord;\n" +
                        "attribute vec4 aColor;\n" +
                        "\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec4 vColor;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * vec4(uCenter + aPosition * uSize, 0, 1);\n" +
                        "    vTextureCoord = uTextureOffset + aTextureCoord;\n" +
                        "    float alpha = aColor.a;\n" +
                        "    vColor = vec4(aColor.rgb * alpha, alpha);\n" +
                        "}\n",
                "precision mediump float;\n" +
                        "\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform float uAlpha;\n" +
                        "\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec4 vColor;\n" +
                        "\n" +
                        "void main() {\n" +
                        "  vec4 texel = texture2D(sTexture, vTextureCoord);\n" +
                        "  gl_FragColor = (texel + vColor * (1.0 - texel.a)) * uAlpha;\n" +
                        "}\n",
                "uMVPMatrix",
                "uCenter",
                "uSize"
        );
        this.textureOffsetLocation = requireUniformLocation("uTextureOffset");
        this.alphaLocation = requireUniformLocation("uAlpha");
        // The attribute binding comes from the position, texture-coordinate and colour format,
        // matching aPosition, aTextureCoord and aColor.
        this.programHandle = PositionTexcoordColorFormat.getInstance().createDrawable(this);
    }

    final class HazeUniforms extends MatrixUniforms {
        private float offsetX;
        private float offsetY;
        float alphaValue;

        /**
         * Only a horizontal shift is kept: setOffset(0.25f) uploads (0.25, 0).
         */
        final void setOffset(float u) {
            this.offsetX = u;
            this.offsetY = 0;
        }

        @Override
        final void upload() {
            super.upload();
            GLES20.glUniform2f(HazeShader.this.textureOffsetLocation, this.offsetX, this.offsetY);
            GlErrorChecker.checkGlError("glUniform2f");
            GLES20.glUniform1f(HazeShader.this.alphaLocation, this.alphaValue);
            GlErrorChecker.checkGlError("glUniform1f");
        }
    }

}
