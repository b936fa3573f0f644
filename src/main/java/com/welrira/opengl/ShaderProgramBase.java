/*
 * Abstract Program subclass that passes both shader sources on unchanged.
 */
package com.welrira.opengl;

abstract class ShaderProgramBase extends Program {
    ShaderProgramBase(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
