/*
 * Turns a node descriptor into a GL mesh and draws it. attach walks each child of the descriptor,
 * feeding every three keys as one triangle into a BufferFactory, one draw range per child. It then
 * hands the factory, the descriptor's spec and the vertex format to IndexedVertexBuffer and gets
 * back the mesh and an attribute binding for the program. draw binds the mesh and the attributes
 * around one triangle draw, and detach or release deletes the mesh. The descriptor is kept only
 * until attach, so the mesh is built at most once per layer.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import com.welrira.opengl.nodes.HashedKey;
import com.welrira.opengl.nodes.IndexedSequence;
import com.welrira.opengl.nodes.NodeDescriptor;

/**
 * A triangle mesh described by a node descriptor: every three keys of a child form a triangle and
 * each child is one draw range. attach uploads it for a program, draw draws it, release frees it.
 */
abstract class BufferedLayer<T extends HashedKey> implements LayerOwner {

	private final VertexBufferFiller<T> format;
	/**
	 * Set to null by attach once the mesh is built. A null value also makes every later attach do
	 * nothing.
	 */
	private NodeDescriptor<T> geometry;
	private Mesh mesh;
	private VertexAttributeBinding binding;

	BufferedLayer(VertexBufferFiller<T> format, NodeDescriptor<T> geometry) {
		this.format = format;
		this.geometry = geometry;
	}

	/**
	 * Builds and uploads the mesh; the description is dropped afterwards, so this runs once. Must
	 * run on the GL thread.
	 */
	@Override
	public final void attach(Program program) {
		if (geometry == null) {
			return;
		}
		// The total key count serves as both the vertex and the index estimate. Vertices can only
		// be fewer after sharing: two triangles on a common edge give 6 keys but 4 vertices.
		final int children = geometry.getChildren().size();
		int keyCount = 0;
		for (int i = 0; i < children; i++) {
			keyCount += geometry.getChildren().childAt(i).size();
		}
		final int groups = children;
		final int indices = keyCount;
		final BufferFactory<T> factory = new BufferFactory<T>(new VertexSource() {
			@Override
			public int getVertexCount() {
				return indices;
			}

			@Override
			public int getIndexCount() {
				return indices;
			}

			@Override
			public int getGroupCount() {
				return groups;
			}
		});
		for (int i = 0; i < children; i++) {
			final IndexedSequence<T> child = geometry.getChildren().childAt(i);
			// Each child becomes one draw range, so the mesh keeps one range per child even when a
			// child has no full triangle.
			factory.begin();
			// Keys past the last full triple are ignored; for example, 7 keys give 2 triangles.
			for (int k = 0; k + 2 < child.size(); k += 3) {
				// Java evaluates the arguments left to right, so the corners get new indices in
				// list order.
				factory.addTriangle(factory.addVertex(child.get(k)), factory.addVertex(child.get(k + 1)),
						factory.addVertex(child.get(k + 2)));
			}
			factory.end();
		}
		this.mesh = IndexedVertexBuffer.createWith(geometry.getSpec(), factory, format);
		this.binding = format.createDrawable(program);
		this.geometry = null;
	}

	@Override
	public final void draw() {
		if (mesh != null) {
			mesh.bindBuffers();
			binding.enable();
			mesh.draw(GLES20.GL_TRIANGLES);
			binding.disable();
			mesh.unbind();
		}
	}

	@Override
	public final void detach() {
		release();
	}

	/**
	 * Deletes the GL buffers of the mesh, so it must run on the GL thread. The binding is kept,
	 * and since geometry is already null, a later attach does not rebuild the mesh.
	 */
	final void release() {
		if (mesh != null) {
			mesh.delete();
			mesh = null;
		}
	}
}
