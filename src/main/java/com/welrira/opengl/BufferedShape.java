/*
 * Base for camera-relative billboards. The constructor stores a camera-minus-location offset,
 * apply() projects it through a UniformState into transform, and compareTo orders shapes by that
 * projection. Mesh data reaches GL buffers through createBuffers or uploadBuffers. render() sets
 * the centre, size and alpha uniforms and draws triangles, and releaseBuffers deletes the buffers.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import com.welrira.datamodel.GeoLocation;
import com.welrira.datamodel.geometry.RankedItem;
import com.welrira.j.contracts.BufferSource;

import java.nio.Buffer;

public abstract class BufferedShape extends FadeAnimation implements Comparable<BufferedShape> {

    private final float[] offset;

    /**
     * Projected offset written by apply(); compareTo reads it, so shapes should be applied before
     * they are sorted.
     */
    final float[] transform;

    private MeshBuilder<?> bufferSource;
    private BufferSource mesh;
    private Mesh buffers;

    @Override
    public int compareTo(final BufferedShape another) {
        // The arguments are swapped, so the order is descending on z, then y, then x, and only
        // full ties fall back to ascending getLayer(); z values 5 and 2 put the 5 first.
        int result = Float.compare(another.transform[2], transform[2]);
        if (result == 0) {
        	result = Float.compare(another.transform[1], transform[1]);
        	if (result == 0) {
        		result = Float.compare(another.transform[0], transform[0]);
        		if (result == 0) {
        			result = this.getLayer() - another.getLayer();
        		}
    		}
    	}
        return result;
    }

	public BufferedShape(GeoLocation cameraPosition, GeoLocation location, MeshBuilder<?> markerContentFormat) {
        // x and y are camera minus location in longitude and latitude; camera longitude 10.5 and
        // location 10.0 give x = 0.5. z is 0 and w is 1.
        this.offset = new float[] {
        		(float) (cameraPosition.getLongitude() - location.getLongitude()),
        		(float) (cameraPosition.getLatitude() - location.getLatitude()),
        		0f, // offset.z
        		1f // offset.w
        };
        this.transform = new float[4];
        this.bufferSource = markerContentFormat;
	}

	final void apply(UniformState uniformState) {
		uniformState.transform(this.offset, this.transform);
	}

	void createBuffers() {
		// The builder is dropped once used, so a second call throws NullPointerException.
		this.buffers = this.bufferSource.buildMesh();
		this.bufferSource = null;
	}

	public void uploadBuffers() {
		final int indexedVerticesHandle = genBuffer();
		final int indicesHandle = genBuffer();

		uploadBuffer(GLES20.GL_ARRAY_BUFFER, indexedVerticesHandle, this.mesh.getVertices());
		uploadBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indicesHandle, this.mesh.getNormals());
		this.buffers = IndexedVertexBuffer.createFrom(mesh);
	}

	private static void uploadBuffer(int target, int handle, Buffer vertices) {
		GLES20.glBindBuffer(target, handle);
		GlErrorChecker.checkGlError("glBindBuffer");
		// The whole capacity is sent from position 0, whatever the buffer's position or limit was.
		final int size = vertices.capacity();
		vertices.position(0);
		GLES20.glBufferData(target, size, vertices, GLES20.GL_STATIC_DRAW);
		GlErrorChecker.checkGlError("glBufferData");
	}

	private static int genBuffer() {
		final int[] result = new int[1];
		GLES20.glGenBuffers(1, result, 0);
		GlErrorChecker.checkGlError("glGenBuffers");
		return result[0];
	}

	protected final void draw(BillboardProgram program) {
        drawWith(program, this.buffers);
    }

	protected static final void drawWith(BillboardProgram program, Mesh buffers) {
		// The program binding is enabled only while this mesh's buffers are bound.
		buffers.bindBuffers();
        program.binding.enable();
        buffers.draw(GLES20.GL_TRIANGLES);
        program.binding.disable();
		buffers.unbind();
	}

	void releaseBuffers() {
		this.buffers.delete();
	}

	protected int getLayer() {
		return 0;
	}

	public abstract GeoLocation getPosition();
	public abstract float getScale();
    public abstract RankedItem getRouteData();

    protected float scale(float value) {
		return value;
	}

	protected final void applyUniforms(BillboardProgram program, float zoom, float cameraZoomLevel, float alpha) {
		// With getScale() 2, zoom 1.5, cameraZoomLevel 3 and the default scale(), this gives 2 *
		// 1.5 * 3 = 9, used as both width and height.
		float scale = getScale() * zoom * scale(cameraZoomLevel);
		float offsetX = this.offset[0];
		float offsetY = this.offset[1];
        // The fade value scales the caller's alpha: 0.5 with alpha 0.8 gives 0.4. The centre
        // uniform uses the raw offset, not transform.
        final float animated = getValue() * alpha;
		GLES20.glUniform2f(program.billboardCenterLocation, offsetX, offsetY);
		GlErrorChecker.checkGlError("glUniform2f");
		GLES20.glUniform2f(program.billboardSizeLocation, scale, scale);
		GlErrorChecker.checkGlError("glUniform2f");
        GLES20.glUniform1f(program.alphaLocation, animated);
		GlErrorChecker.checkGlError("glUniform1f");
	}

	void render(BillboardProgram program, float zoom, float cameraZoomLevel, float alpha) {
		applyUniforms(program, zoom, cameraZoomLevel, alpha);
		draw(program);
	}
}
