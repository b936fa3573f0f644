/*
 * Pairs each OpenGL ES component type with its size in bytes and its matching GLES20 type
 * constant.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

public enum ComponentType {
	UBYTE(1, GLES20.GL_UNSIGNED_BYTE),
	BYTE(1, GLES20.GL_BYTE),
	USHORT(2, GLES20.GL_UNSIGNED_SHORT),
	SHORT(2, GLES20.GL_SHORT),
	FIXED(4, GLES20.GL_FIXED),
	FLOAT(4, GLES20.GL_FLOAT);

	final int size;
	final int glType;

	ComponentType(int size, int glType) {
		this.size = size;
		this.glType = glType;
	}

}
