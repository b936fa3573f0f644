/*
 * Matches a list of logical vertex attributes against a program's attribute locations and records
 * where each one sits in an interleaved vertex. The constructor queries the locations once. enable
 * sets each attribute pointer with the stride and byte offset and turns the array on; disable
 * turns the arrays off again. The pointer call takes a byte offset, so a vertex buffer must be
 * bound to GL_ARRAY_BUFFER when enable runs.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Prototype of two related bindings: shader program variables and vertex layout.
 */
public final class VertexAttributeBinding {
	
	private final AttributeBinding[] bindings;
	
	final int vertexStride;
	
	VertexAttributeBinding(VertexAttribute[] attribs, int vertexStride, Program program) {
		final int programId = program.handle;
		
		List<AttributeBinding> bindings = new ArrayList<AttributeBinding>(attribs.length);
		
		// Offsets grow for every attribute, including ones the program lacks, so the layout stays
		// the same whichever shader is used; e.g. a first attribute of two components with type
		// size 4 puts the next one at byte 8.
		int offset = 0;
		for (VertexAttribute logicalAttribute: attribs) {
			final String name = logicalAttribute.name;
			final int index = GLES20.glGetAttribLocation(programId, name);
			GlErrorChecker.checkGlError("glGetAttribLocation " + name);
			// GL returns -1 for an attribute the program does not use, and such attributes get no
			// binding.
			if (index != -1) {
				bindings.add(new AttributeBinding(index, logicalAttribute, offset));
			}

			final int typeCount = logicalAttribute.count;
			offset += typeCount * logicalAttribute.type.size;
		}
		
		// The stride is taken as given rather than from the summed offsets, so it may include
		// space no attribute covers.
		this.vertexStride = vertexStride;

		this.bindings = bindings.toArray(new AttributeBinding[bindings.size()]);
	}

	/**
	 * Two lightweight bindings in one.
	 */
	private final class AttributeBinding {
		final int location;
		
		final int size;
		final int type;
		final int offset;
		final boolean normalized;
		
		AttributeBinding(int location, VertexAttribute logical, int offset) {
			this.location = location;
			this.size = logical.count;
			this.type = logical.type.glType;
			this.offset = offset;
			this.normalized = logical.normalized;
		}
	}

	/**
	 * Bind vertex buffer to the current program.
	 */
	public final void enable() {
		for (final AttributeBinding binding : bindings) {
			GLES20.glVertexAttribPointer(binding.location, binding.size, binding.type, binding.normalized, vertexStride, binding.offset);
			GlErrorChecker.checkGlError("glVertexAttribPointer");
			// An array is enabled only after its pointer has been set.
			GLES20.glEnableVertexAttribArray(binding.location);
			GlErrorChecker.checkGlError("glEnableVertexAttribArray");
		}
	}
	
	public final void disable() {
		for (final AttributeBinding current: bindings) {
			GLES20.glDisableVertexAttribArray(current.location);
			GlErrorChecker.checkGlError("glDisableVertexAttribArray");
		}
	}

}
