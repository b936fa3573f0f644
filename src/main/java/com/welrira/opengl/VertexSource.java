/*
 * Text labels implement it inline, with four vertices and six indices per glyph.
 */
package com.welrira.opengl;

/**
 * Expected size of a mesh, used to size its buffers.
 */
interface VertexSource {
	int getVertexCount();

	int getIndexCount();

	int getGroupCount();
}
