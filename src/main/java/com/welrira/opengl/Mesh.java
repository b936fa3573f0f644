/*
 * Callers bind buffers, draw with a GL primitive mode, unbind, and finally delete.
 */
package com.welrira.opengl;

/**
 * Vertex and index buffers on the GPU, drawn range by range.
 */
public abstract class Mesh {

	abstract void bindBuffers();

	abstract void draw(int drawMode);

	abstract void unbind();

	abstract void delete();
}
