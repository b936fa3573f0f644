/*
 * Draws a marker at a fixed location as a halo mesh and then a pin mesh, both sized from the
 * camera transform. The location is made relative to the origin of its tile at the current zoom
 * before the transform is updated, and reset deletes the GL buffers of both meshes.
 */
package com.welrira.opengl;

import android.opengl.GLES20;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.api.HazeRenderer;
import com.welrira.opengl.api.MapRenderer;

public final class MarkerRenderer implements HazeRenderer {

	private final Mesh haloBuffer;
	private final Mesh pinBuffer;
	private final UniformState transform;
	private final FixedPointLocation position;
	private final boolean clipEnabled;

	public MarkerRenderer(Mesh pinBuffer, Mesh haloBuffer, FixedPointLocation position, boolean clipEnabled) {
		this.pinBuffer = pinBuffer;
		this.haloBuffer = haloBuffer;
		this.position = position;
		this.transform = new UniformState();
		this.clipEnabled = clipEnabled;
	}

	/**
	 * Bind, enable the renderer, draw triangles, disable, unbind; the meshes must not be deleted
	 * before this runs.
	 */
	private static void drawBuffer(Mesh buffer, MapRenderer renderer) {
		buffer.bindBuffers();
		renderer.show();
		buffer.draw(GLES20.GL_TRIANGLES);
		renderer.hide();
		buffer.unbind();
	}

	@Override
	public final void draw(byte zoom, MapRenderer renderer, Camera camera, float scale, boolean hidden) {
		// Drawing is skipped only when the marker is hidden and clipping is enabled.
		if (!hidden || !clipEnabled) {
			if (position != null) {
				TileId bounds = TileId.tileOfGeo(zoom, position);
				double latitude = bounds.getLatitude(), longitude = bounds.getLongitude();
				// Tile-relative coordinates keep the float values small compared with absolute
				// longitude and latitude.
				float px = (float)(position.getLongitude() - longitude);
				float py = (float)(position.getLatitude() - latitude);
				float radius = 3;
				float vertex[] = new float[]{px, py, 0, 1};
				float vertexScreen[] = new float[4];
				transform.updateCamera(latitude, longitude, camera);
				renderer.setStyle(transform);
				transform.transform(vertex, vertexScreen);
				// Uses the transformed w component so the size stays steady with depth; for
				// example w 6 and scale 1 give radius 2.
				radius = vertexScreen[3] / radius * scale;
				renderer.setBounds(px, py, radius, radius);
				// The halo is drawn first so the pin lies on top of it.
				drawBuffer(haloBuffer, renderer);
				renderer.setBounds(px, py, radius, radius);
				drawBuffer(pinBuffer, renderer);
			}
		}
	}

	@Override
	public final void reset() {
		haloBuffer.delete();
		pinBuffer.delete();
	}

}
