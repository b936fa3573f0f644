/*
 * A Mesh backed by one GL vertex buffer and one index buffer, drawn as consecutive runs of indices
 * whose lengths are stored in an array. The two nested subclasses choose byte or short indices,
 * and with them how far the byte offset moves per run. createFrom generates and fills both buffers
 * from a BufferSource, create wraps existing buffer ids, and createWith generates two ids for a
 * BufferFactory. Callers run bindBuffers, draw and unbind in turn, and delete frees both GL
 * buffers.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import com.welrira.j.contracts.BufferSource;
import com.welrira.opengl.nodes.HashedKey;
import com.welrira.opengl.nodes.ItemProvider;

import java.nio.Buffer;

@SuppressWarnings("unchecked")
abstract class IndexedVertexBuffer extends Mesh {

	private static final class ByteIndexBuffer extends IndexedVertexBuffer {

		ByteIndexBuffer(int[] splitSizes, int splitCount, int vertexBufferId, int indexBufferId) {
			super(splitSizes, splitCount, vertexBufferId, indexBufferId);
		}

		@Override
		protected final int drawIndexed(int drawMode, int indexOffset, int indexCount) {
			// Here indexOffset is a byte offset into the bound element buffer, not a pointer.
			GLES20.glDrawElements(drawMode, indexCount, GLES20.GL_UNSIGNED_BYTE, indexOffset);
			GlErrorChecker.checkGlError("glDrawElements");
			return indexOffset + indexCount;
		}

	}

	private static final class ShortIndexBuffer extends IndexedVertexBuffer {

		ShortIndexBuffer(int[] splitSizes, int splitCount, int vertexBufferId, int indexBufferId) {
			super(splitSizes, splitCount, vertexBufferId, indexBufferId);
		}

		@Override
		protected final int drawIndexed(int drawMode, int indexOffset, int indexCount) {
			GLES20.glDrawElements(drawMode, indexCount, GLES20.GL_UNSIGNED_SHORT, indexOffset);
			GlErrorChecker.checkGlError("glDrawElements");
			// Short indices take two bytes each, so a run of 6 moves the offset from 0 to 12.
			return indexOffset + (indexCount * 2);
		}

	}

	private final int vertexBufferId;
	private final int indexBufferId;
	/**
	 * Holds the index count of each run; indexCount tells how many entries are in use.
	 */
	private final int[] indices;
	private final int indexCount;

	private IndexedVertexBuffer(int[] indices, int indexCount, int vertexBufferId, int indexBufferId) {
		this.indices = indices;
		this.indexCount = indexCount;
		this.vertexBufferId = vertexBufferId;
		this.indexBufferId = indexBufferId;
	}

	private static int genBuffer() {
		int[] bufferIds = new int[1];
		GLES20.glGenBuffers(1, bufferIds, 0);
		GlErrorChecker.checkGlError("glGenBuffers");
		return bufferIds[0];
	}

	protected abstract int drawIndexed(int drawMode, int indexOffset, int indexCount);

	static IndexedVertexBuffer createFrom(BufferSource source) {
		int vertexBufferId = genBuffer();
		int indexBufferId = genBuffer();
		uploadData(GLES20.GL_ARRAY_BUFFER, vertexBufferId, source.getVertices());
		uploadData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId, source.getNormals());
		int[] splitSizes = source.getIndices();
		int splitCount = source.getIndexCount();
		// isEnabled selects one-byte indices; otherwise indices are read as unsigned shorts.
		return source.isEnabled()
			? new ByteIndexBuffer(splitSizes, splitCount, vertexBufferId, indexBufferId)
			: new ShortIndexBuffer(splitSizes, splitCount, vertexBufferId, indexBufferId);
	}

	private static void uploadData(int target, int bufferId, Buffer data) {
		GLES20.glBindBuffer(target, bufferId);
		GlErrorChecker.checkGlError("glBindBuffer");
		// The buffer's capacity is taken as the byte size to upload.
		int byteCount = data.capacity();
		// Rewinds the buffer so GL reads from its first element whatever position earlier writes
		// left.
		data.position(0);
		GLES20.glBufferData(target, byteCount, data, GLES20.GL_STATIC_DRAW);
		GlErrorChecker.checkGlError("glBufferData");
	}

	static IndexedVertexBuffer create(int[] splitSizes, int splitCount, int vertexBufferId, int indexBufferId, boolean byteBuffer) {
		return byteBuffer
			? new ByteIndexBuffer(splitSizes, splitCount, vertexBufferId, indexBufferId)
			: new ShortIndexBuffer(splitSizes, splitCount, vertexBufferId, indexBufferId);
	}

	static <T extends HashedKey> Mesh createWith(ItemProvider provider, BufferFactory<T> factory, VertexBufferFiller<T> filler) {
		int[] bufferIds = new int[2];
		// The first id is handed on as the vertex buffer and the second as the index buffer.
		GLES20.glGenBuffers(2, bufferIds, 0);
		GlErrorChecker.checkGlError("glGenBuffers");
		return factory.createMesh(filler, provider, bufferIds[0], bufferIds[1]);
	}

	@Override
	final void bindBuffers() {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		GlErrorChecker.checkGlError("glBindBuffer");
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
		GlErrorChecker.checkGlError("glBindBuffer");
	}

	@Override
	final void draw(int drawMode) {
		int value = 0, indexOffset = 0;
		// Each run starts where the previous one ended; with short runs {6, 3}, draws use offsets
		// 0 and 12 and finish at 18.
		for (int i = 0; i < indexCount; ++i) {
			value = indices[i];
			indexOffset = drawIndexed(drawMode, indexOffset, value);
		}
	}

	@Override
	final void unbind() {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GlErrorChecker.checkGlError("glBindBuffer");
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GlErrorChecker.checkGlError("glBindBuffer");
	}

	@Override
	final void delete() {
		int[] bufferIds = new int[] {vertexBufferId, indexBufferId};
		GLES20.glDeleteBuffers(2, bufferIds, 0);
		GlErrorChecker.checkGlError("glDeleteBuffers");
	}

}
