/*
 * Holds the GL objects for the overlay drawn above the map: cloud and fog bands built as SkyLayer
 * quads, the cloud texture, one prebuilt icon batch per work type, and the fade animator. The
 * clouds and the indicator centre stay null until they are set from outside. The loading and busy
 * flags and their work types are package-visible fields with no logic of their own here.
 */
package com.welrira.opengl;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.welrira.datamodel.geometry.PointStore;
import com.welrira.easing.ClampCurve;
import com.welrira.easing.PingPongAnimator;
import com.welrira.opengl.nodes.LayerPointKey;
import com.welrira.services.WorkIndicator;

import java.util.EnumMap;
import java.util.Map;

/**
 * What the renderer draws over the map itself: the sky with clouds and the fog along the horizon,
 * and the pulsing work indicator. The indicator fades in while the map loads or the app is busy.
 * Made on the GL thread.
 */
final class IndicatorLayer {

	/**
	 * Day and night cloud layers for a view of the given aspect ratio; the cloud texture repeats
	 * once per unit of width.
	 */
	static final class Clouds {
		final SkyLayer day;
		final SkyLayer night;

		Clouds(float aspect) {
			// Both layers span x from -0.5 to 0.5 and u from 0 to aspect, so with aspect 1.5 the
			// cloud texture tiles one and a half times across the band; day and night differ only
			// in tint.
			this.day = new SkyLayer(-0.5f, 0f, 0.5f, 1f, aspect, 0xffffffff, 0xffffffff);
			this.night = new SkyLayer(-0.5f, 0f, 0.5f, 1f, aspect, 0xff505060, 0xff505060);
		}
	}

	/**
	 * A textured rectangle with one colour along its bottom edge and another along its top.
	 */
	static final class SkyLayer {
		private final ColoredMesh builder;
		private Mesh mesh;
		private VertexAttributeBinding binding;

		SkyLayer(float x0, float y0, float x1, float y1, float textureWidth, int bottomColor, int topColor) {
			this.builder = new ColoredMesh(MeshBuilder.defaultSource);
			final PointStore points = builder.format;
			final BufferFactory<LayerPointKey> vertices = builder.vertices;
			// Vertices and the quad go in between begin and end, listed bottom-left, bottom-right,
			// top-right, top-left, with the bottom colour on the first two.
			vertices.begin();
			vertices.addQuad(
					vertices.addVertex(new LayerPointKey(points.addPointXY(x0, y0), 0f, 0f, bottomColor)),
					vertices.addVertex(new LayerPointKey(points.addPointXY(x1, y0), textureWidth, 0f, bottomColor)),
					vertices.addVertex(new LayerPointKey(points.addPointXY(x1, y1), textureWidth, 1f, topColor)),
					vertices.addVertex(new LayerPointKey(points.addPointXY(x0, y1), 0f, 1f, topColor)));
			vertices.end();
		}

		/**
		 * Builds the GPU mesh and the attribute binding; draw uses both, so it needs attach first.
		 */
		final void attach(Program program) {
			this.mesh = builder.buildMesh();
			this.binding = PositionTexcoordColorFormat.getInstance().createDrawable(program);
		}

		/**
		 * Buffers are bound before the attributes are enabled, and the attributes are disabled
		 * before unbinding, so the attribute state applies only to this mesh's buffers.
		 */
		final void draw() {
			mesh.bindBuffers();
			binding.enable();
			mesh.draw(GLES20.GL_TRIANGLES);
			binding.disable();
			mesh.unbind();
		}

		/**
		 * A second call does nothing because mesh is cleared; the binding is kept, and drawing
		 * again needs another attach.
		 */
		final void release() {
			if (mesh != null) {
				mesh.delete();
				mesh = null;
			}
		}
	}

	boolean loading;
	boolean busy;
	WorkIndicator.WorkType loadingType = WorkIndicator.WorkType.NONE;
	WorkIndicator.WorkType busyType = WorkIndicator.WorkType.NONE;
	final PingPongAnimator fade = new PingPongAnimator(ClampCurve.getInstance(), 0.5);
	final HazeShader spriteShader;
	final HazeShader fogShader;
	final HazeShader.HazeUniforms sprite;
	final HazeShader.HazeUniforms fogSprite;
	final Texture cloudTexture;
	final DrawableSetLayer indicatorTexture;
	final Map<WorkIndicator.WorkType, VertexBatch> indicatorIcons;
	final SkyLayer dayFog;
	final SkyLayer nightFog;
	/**
	 * Centre of the indicator in normalized view coordinates, or null before an area is set.
	 */
	PointF center;
	Clouds clouds;

	/**
	 * The icons hold one frame per work type, at the type's ordinal.
	 */
	IndicatorLayer(DrawableSetLayer indicatorIcons, Texture cloudTexture) {
		this.indicatorTexture = indicatorIcons;
		this.cloudTexture = cloudTexture;
		this.spriteShader = new HazeShader();
		// The fog uses the same shader instance as the sprites, and only the two uniform sets
		// differ.
		this.fogShader = this.spriteShader;
		this.sprite = spriteShader.new HazeUniforms();
		this.fogSprite = fogShader.new HazeUniforms();
		// Fog draws at full alpha, while the sprite's alpha is left at its default here.
		this.fogSprite.alphaValue = 1f;
		final Map<WorkIndicator.WorkType, VertexBatch> icons = new EnumMap<WorkIndicator.WorkType, VertexBatch>(WorkIndicator.WorkType.class);
		for (WorkIndicator.WorkType type : WorkIndicator.WorkType.values()) {
			// Each batch is built once here from the frame at the type's ordinal, so switching
			// types later needs no rebuild.
			icons.put(type, new VertexBatch(indicatorIcons, indicatorIcons.getFrame(type.ordinal()), (byte) 0).build());
		}
		this.indicatorIcons = icons;
		// The fog is opaque at the horizon and clears towards the top of its band.
		this.dayFog = new SkyLayer(-0.5f, 0f, 0.5f, 1f, 1f, 0xffe0e8f0, 0x00000000);
		this.nightFog = new SkyLayer(-0.5f, 0f, 0.5f, 1f, 1f, 0xff303038, 0x00000000);
		// Attaching here builds the fog meshes, which is why construction belongs on the GL
		// thread.
		this.dayFog.attach(fogShader);
		this.nightFog.attach(fogShader);
	}
}
