/*
 * Deduplicates keyed vertices and gathers triangle indices into draw ranges, then turns them into
 * GL buffers. Callers open a range with begin, add vertices through addVertex, and pass the
 * returned indices to addTriangle or addQuad. They close the range with end and finally call
 * createMesh on the GL thread. createMesh drops triangles whose vertices do not fit in one mesh,
 * and it chooses byte or short indices from the final vertex count.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import com.welrira.opengl.nodes.HashedKey;
import com.welrira.opengl.nodes.ItemProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the vertices and triangles of a mesh. Equal keys share one vertex; the triangles added
 * between begin and end form one draw range. createMesh writes the vertices through a vertex
 * format and uploads both buffers.
 */
final class BufferFactory<T extends HashedKey> {

	/**
	 * Indices are unsigned shorts, so a mesh holds at most this many vertices.
	 */
	private static final int MAX_VERTICES = 0x10000;

	/**
	 * Maps each key to its position in keys. Together the two give every distinct key one index,
	 * assigned in order of first use.
	 */
	private final Map<T, Integer> indexByKey;
	private final List<T> keys;
	/**
	 * Triangle corners as unsigned vertex indices, three per triangle; only the first indexCount
	 * entries are in use.
	 */
	private int[] indices;
	private int indexCount;
	/**
	 * Index count of each closed draw range, in the order the ranges were ended; the first
	 * groupCount entries are in use.
	 */
	private int[] groupSizes;
	private int groupCount;
	/**
	 * Position in indices where the open range began, or -1 when no range is open.
	 */
	private int groupStart = -1;

	/**
	 * The source only sizes the first storage, because every array grows on demand. The minimums
	 * matter for groupSizes: doubling a zero-length array would leave it empty, and the write in
	 * end would fail.
	 */
	BufferFactory(VertexSource source) {
		this.indexByKey = new HashMap<T, Integer>(Math.max(16, source.getVertexCount() * 2));
		this.keys = new ArrayList<T>(Math.max(4, source.getVertexCount()));
		this.indices = new int[Math.max(6, source.getIndexCount())];
		this.groupSizes = new int[Math.max(1, source.getGroupCount())];
	}

	/**
	 * Starts a draw range.
	 */
	final void begin() {
		// A second begin without end closes the first range, so ranges never nest or overlap.
		if (groupStart >= 0) {
			end();
		}
		groupStart = indexCount;
	}

	/**
	 * Ends the current draw range.
	 */
	final void end() {
		// end without an open range does nothing, which lets createMesh call it unconditionally.
		if (groupStart < 0) {
			return;
		}
		if (groupCount == groupSizes.length) {
			// Doubling keeps growth amortised, for example from 4 to 8 entries when the fifth
			// range closes.
			groupSizes = Arrays.copyOf(groupSizes, groupCount * 2);
		}
		// The range size counts indices, not triangles. For example, a range begun at index 6 with
		// 12 indices written since stores 6, which is two triangles.
		groupSizes[groupCount++] = indexCount - groupStart;
		groupStart = -1;
	}

	/**
	 * Returns the vertex index of the key, adding the key if it is new. Indices above 32767 come
	 * back negative and are read as unsigned. Keys past the largest mesh all get the last index.
	 */
	final short addVertex(T key) {
		// A key seen before returns its first index, so duplicate keys add no vertex and share
		// one.
		Integer index = indexByKey.get(key);
		if (index == null) {
			index = keys.size();
			keys.add(key);
			indexByKey.put(key, index);
		}
		// For example, key number 70000 is stored at index 70000 but returns 65535, the marker
		// createMesh treats as out of range.
		return (short) Math.min(index.intValue(), MAX_VERTICES - 1);
	}

	final int vertexCount() {
		return keys.size();
	}

	final void addTriangle(int a, int b, int c) {
		// Grows to at least double the current length, so repeated calls stay amortised.
		if (indexCount + 3 > indices.length) {
			indices = Arrays.copyOf(indices, Math.max(indices.length * 2, indexCount + 3));
		}
		// The & 0xffff turns a short from addVertex back into 0 to 65535. For example, (short)
		// 40000 is -25536, and -25536 & 0xffff is 40000 again.
		indices[indexCount++] = a & 0xffff;
		indices[indexCount++] = b & 0xffff;
		indices[indexCount++] = c & 0xffff;
	}

	/**
	 * Two triangles a-b-c and a-c-d; the corners go counter-clockwise.
	 */
	final void addQuad(int a, int b, int c, int d) {
		addTriangle(a, b, c);
		addTriangle(a, c, d);
	}

	/**
	 * Writes each vertex with the format, taking its geometry from points at the key's index, and
	 * uploads vertices and indices into the given GL buffers. Meshes of up to 256 vertices get byte
	 * indices. Must run on the GL thread.
	 */
	final Mesh createMesh(VertexBufferFiller<T> filler, ItemProvider points, int vertexBufferId, int indexBufferId) {
		// Closes any range still open, so its triangles are counted in the upload.
		end();
		// Past the largest mesh, the last index marks vertices that are left out.
		final int vertexCount = keys.size() > MAX_VERTICES ? MAX_VERTICES - 1 : keys.size();
		// The Math.max(1, ...) keeps the direct buffer non-empty for a mesh without vertices; the
		// upload still passes the true size, 0.
		final ByteBuffer vertexData = ByteBuffer.allocateDirect(Math.max(1, vertexCount * filler.stride()))
				.order(ByteOrder.nativeOrder());
		// Vertices are written in index order, so vertex i in the buffer is the key given index i
		// by addVertex.
		for (int i = 0; i < vertexCount; i++) {
			final T key = keys.get(i);
			filler.writeVertex(vertexData, key, points.getItem(key.key));
		}

		// At 256 vertices or fewer every index fits in one unsigned byte. For example, index 255
		// is stored as the byte 0xff, which is 255 when read unsigned.
		final boolean byteIndices = vertexCount <= 256;
		final ByteBuffer indexData = ByteBuffer.allocateDirect(Math.max(1, indexCount * (byteIndices ? 1 : 2)))
				.order(ByteOrder.nativeOrder());
		// Sizes after skipping, one per range. This can be smaller than groupSizes when triangles
		// were dropped.
		final int[] sizes = new int[Math.max(1, groupCount)];
		int written = 0;
		// start advances by the recorded range size, not by what was kept, so each range keeps
		// reading its own triangles from indices.
		for (int group = 0, start = 0; group < groupCount; group++) {
			final int end = start + groupSizes[group];
			int size = 0;
			// The test i + 2 < end stops at whole triangles inside the range.
			for (int i = start; i + 2 < end; i += 3) {
				// Triangles past the largest mesh are left out rather than drawn wrongly.
				if (indices[i] >= vertexCount || indices[i + 1] >= vertexCount || indices[i + 2] >= vertexCount) {
					continue;
				}
				for (int k = i; k < i + 3; k++) {
					if (byteIndices) {
						indexData.put((byte) indices[k]);
					} else {
						indexData.putShort((short) indices[k]);
					}
				}
				size += 3;
			}
			sizes[group] = size;
			// written counts the kept indices across all ranges and sizes the index upload
			// exactly.
			written += size;
			start = end;
		}

		// The sizes passed here are the bytes actually written. They are less than the buffer
		// capacity when triangles were skipped.
		upload(GLES20.GL_ARRAY_BUFFER, vertexBufferId, vertexData, vertexCount * filler.stride());
		upload(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId, indexData, written * (byteIndices ? 1 : 2));
		// The kept size of each range lets the mesh draw range by range. byteIndices tells it
		// which index width was uploaded.
		return IndexedVertexBuffer.create(sizes, groupCount, vertexBufferId, indexBufferId, byteIndices);
	}

	/**
	 * Rewinds the buffer, because the puts above leave its position at the end and GL reads from
	 * the current position. It then binds, fills with GL_STATIC_DRAW and unbinds to 0, checking
	 * each call, so later GL calls do not touch this buffer.
	 */
	private static void upload(int target, int bufferId, ByteBuffer data, int size) {
		data.position(0);
		GLES20.glBindBuffer(target, bufferId);
		GlErrorChecker.checkGlError("glBindBuffer");
		GLES20.glBufferData(target, size, data, GLES20.GL_STATIC_DRAW);
		GlErrorChecker.checkGlError("glBufferData");
		GLES20.glBindBuffer(target, 0);
		GlErrorChecker.checkGlError("glBindBuffer");
	}
}
