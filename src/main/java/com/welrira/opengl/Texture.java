/*
 * Creates a GL 2D texture from an Android drawable resource. The constructor allocates and binds a
 * texture name, sets linear filtering and wrap modes, reads the resource's pixel size, then hands
 * the upload to the loader from the given GlFactory. bind() later makes the texture current on
 * unit 0.
 */
package com.welrira.opengl;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.google.auto.factory.AutoFactory;

@AutoFactory(allowSubclasses=true)
public final class Texture extends GlUtils {

	public enum Wrap {
		REPEAT(GLES20.GL_REPEAT),
		MIRRORD_REPEAT(GLES20.GL_MIRRORED_REPEAT),
		CLAMP_TO_EDGE(GLES20.GL_CLAMP_TO_EDGE);

		final int glValue;

		Wrap(final int glValue) {
			this.glValue = glValue;
		}
	}

	private int textureId;
	private final int width;
	private final int height;

	public Texture(GlFactory glFactory, String src, Resources resources, int id) {
		this(glFactory, src, resources, id, false);
	}

    public Texture(GlFactory glFactory, String src, Resources resources, int id, boolean isAlphatexture) {
    	this(glFactory, src, resources, id, isAlphatexture, Wrap.CLAMP_TO_EDGE, Wrap.CLAMP_TO_EDGE);
	}

    public Texture(GlFactory glFactory, String src, Resources resources, int id, boolean isAlphatexture, Wrap wrapS, Wrap wrapT) {
		final int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GlErrorChecker.checkGlError("glGenTextures");
		this.textureId = textures[0];

		// The new texture stays bound to GL_TEXTURE_2D through the parameter calls and the loader
		// call below.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
		GlErrorChecker.checkGlError("glBindTexture");

		// Neither filter uses mipmaps, so a single level is enough.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GlErrorChecker.checkGlError("glTexParameterf");
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlErrorChecker.checkGlError("glTexParameterf");

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS.glValue);
		GlErrorChecker.checkGlError("glTexParameteri");
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT.glValue);
		GlErrorChecker.checkGlError("glTexParameteri");

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, not the pixels. With inScaled off, the size is in raw
		// resource pixels rather than density-scaled ones.
		options.inJustDecodeBounds = true;
		options.inScaled = false; // No pre-scaling
		BitmapFactory.decodeResource(resources, id, options);
		this.width = options.outWidth;
		this.height = options.outHeight;
		glFactory.createTexture().loadBitmap(src, resources, id, width, height, isAlphatexture);
    }

    public final void bind() {
    	// Always selects unit 0, so a sampler reading this texture must use unit 0.
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
    }

}
